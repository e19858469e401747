/*
 * Builds the Lua method table a panel module exposes to ComputerCraft, choosing methods by which
 * panel IO interfaces the module implements. Arguments are converted to signal strengths from 0 to
 * 15. Every write method then asks the parent panel for a network update. The registration order
 * is the default methods, then single input, single output, multi input, multi output, and the
 * setNum call.
 */
package com.rensadex.dashpanelsextra.module;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import moth.boxxed.panels.api.module.io.IInput;
import moth.boxxed.panels.api.module.io.IMultiInput;
import moth.boxxed.panels.api.module.io.IMultiOutput;
import moth.boxxed.panels.api.module.io.IOutput;
import moth.boxxed.panels.compat.computercraft.IModuleArguments;
import moth.boxxed.panels.compat.computercraft.IModuleLuaObject;

import net.minecraft.util.Mth;

public interface DashPanelsExtraLuaModule extends IModuleLuaObject {
    default void getMethods(BiConsumer<String, ReturnMethod<?>> methods) {
        List<String> names = new ArrayList<>();
        getDefaultMethods(names, methods);

        if (this instanceof IInput input) {
            // getAnalog and getSignal are aliases that return the same clamped reading, as are
            // setAnalog and setSignal below.
            add(names, methods, "getAnalog", ignored -> clamp(input.getAnalog()));
            add(names, methods, "getSignal", ignored -> clamp(input.getAnalog()));
        }

        if (this instanceof IOutput output) {
            add(names, methods, "setAnalog", args -> {
                output.setAnalog(number(args, 0));
                syncPanel();
                return null;
            });
            add(names, methods, "setSignal", args -> {
                output.setAnalog(number(args, 0));
                syncPanel();
                return null;
            });
        }

        if (this instanceof IMultiInput input) {
            add(names, methods, "getValues", ignored -> readMultiInput(input));
            // A key the module does not report gives a null result from the map lookup.
            add(names, methods, "getValue", args -> readMultiInput(input).get(string(args, 0)));
        }

        if (this instanceof IMultiOutput output) {
            // Visits every named output and sets only the one matching the key. An unknown key
            // changes nothing but still triggers the panel update.
            add(names, methods, "setValue", args -> {
                String key = string(args, 0);
                int value = number(args, 1);
                output.setValues((name, setter) -> {
                    if (name.equals(key)) setter.setAnalog(value);
                });
                syncPanel();
                return null;
            });
            add(names, methods, "setValues", args -> {
                // Keys become strings through String.valueOf, and only outputs whose names match a
                // key are set.
                Map<String, Integer> values = stringIntMap(args.get(0));
                output.setValues((name, setter) -> {
                    Integer value = values.get(name);
                    if (value != null) setter.setAnalog(value);
                });
                syncPanel();
                return null;
            });
        }

        if (this instanceof LegacyExternalUpdatable updatable) {
            add(names, methods, "setNum", args -> {
                updatable.setNum(numberList(args));
                syncPanel();
                return null;
            });
        }
    }

    private static void add(List<String> names, BiConsumer<String, ReturnMethod<?>> methods, String name, ReturnMethod<?> method) {
        names.add(name);
        methods.accept(name, method);
    }

    /**
     * LinkedHashMap keeps the values in the order the module reports them.
     */
    private Map<String, Integer> readMultiInput(IMultiInput input) {
        Map<String, Integer> values = new LinkedHashMap<>();
        input.getValues((name, result) -> values.put(name, clamp(result.getAnalog())));
        return values;
    }

    private void syncPanel() {
        // Only modules that are panel Modules with a parent block entity get an update. For
        // anything else the call does nothing.
        if (this instanceof moth.boxxed.panels.api.module.Module module && module.parentBlockEntity != null) {
            module.parentBlockEntity.networkUpdate(module.parentBlockEntity.getOrCreate());
        }
    }

    /**
     * A single table argument is read as a Lua array: non-numeric keys are dropped and values are
     * ordered by ascending key. For example, {[2]=5, [1]=20, x=3} gives [15, 5]. With any other
     * arguments, each argument becomes one value.
     */
    private static List<Integer> numberList(IModuleArguments args) {
        if (args.count() == 1 && args.get(0) instanceof Map<?, ?> map) {
            List<Integer> values = new ArrayList<>();
            map.entrySet().stream()
                    .filter(entry -> entry.getKey() instanceof Number)
                    .sorted((a, b) -> Double.compare(((Number) a.getKey()).doubleValue(), ((Number) b.getKey()).doubleValue()))
                    .forEach(entry -> values.add(number(entry.getValue())));
            return values;
        }

        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < args.count(); i++) values.add(number(args.get(i)));
        return values;
    }

    private static Map<String, Integer> stringIntMap(Object value) {
        Map<String, Integer> values = new LinkedHashMap<>();
        if (value instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                values.put(String.valueOf(entry.getKey()), number(entry.getValue()));
            }
        }
        return values;
    }

    private static String string(IModuleArguments args, int index) {
        // A missing or nil argument reads as an empty string.
        if (index >= args.count()) return "";
        Object value = args.get(index);
        return value == null ? "" : String.valueOf(value);
    }

    private static int number(IModuleArguments args, int index) {
        // A missing argument reads as 0.
        if (index >= args.count()) return 0;
        return number(args.get(index));
    }

    /**
     * Numbers are rounded and then clamped to 0 to 15, so 7.5 becomes 8, -2 becomes 0 and 99
     * becomes 15. true gives 15 and false gives 0. Numeric strings are parsed the same way, and
     * unparsable strings or any other type give 0.
     */
    private static int number(Object value) {
        if (value instanceof Number number) return Math.clamp(Math.round(number.doubleValue()), 0, 15);
        if (value instanceof Boolean bool) return bool ? 15 : 0;
        if (value instanceof String string) {
            try {
                return Math.clamp(Math.round(Double.parseDouble(string)), 0, 15);
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }

    private static int clamp(int value) {
        return Mth.clamp(value, 0, 15);
    }
}
