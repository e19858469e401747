/*
 * Sends panel outputs to Create linked-controller frequencies and to a tweaked-controller addon
 * entirely through reflection, so neither mod has to be present at compile time. Each transmit
 * method first resolves its Methods lazily through initCreate or initTweaked. It then maps output
 * indices to controller frequencies with toFrequency and calls the server handler's static receive
 * methods with the panel's UUID and position. A missing mod, failed lookup or throwing invocation
 * makes the call do nothing. clear sends empty frequency lists under the given ID to both
 * handlers.
 */
package com.rensadex.dashpanelsextra.compat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public final class CreateControllerLinkCompat {
    /**
     * Cached reflective handles, shared by every call; they stay null when the lookup failed.
     */
    private static Method createToFrequency;
    private static Method createReceivePressed;
    private static Method tweakedToFrequency;
    private static Method tweakedReceivePressed;
    private static Method tweakedReceiveAxis;
    /**
     * Each flag makes its lookup one-shot: after the first attempt the cached result, including a
     * failure, is reused without retrying.
     */
    private static boolean triedCreate;
    private static boolean triedTweaked;

    private CreateControllerLinkCompat() {
    }

    public static void transmitLinked(Level level, BlockPos pos, UUID id, ItemStack controller, boolean[] outputs) {
        // Works only on the server side; a null ID, an empty controller stack or missing Create
        // methods make the call a no-op.
        if (level == null || level.isClientSide || id == null || controller.isEmpty() || !initCreate()) {
            return;
        }

        List<Object> pressed = new ArrayList<>();
        List<Object> unpressed = new ArrayList<>();
        // At most the first six outputs are used; a shorter array covers fewer slots.
        int limit = Math.min(outputs.length, 6);
        for (int i = 0; i < limit; i++) {
            Object frequency = invokeFrequency(createToFrequency, controller, i);
            if (frequency != null) {
                (outputs[i] ? pressed : unpressed).add(frequency);
            }
        }

        // The pressed set is sent with press=true, then the rest with press=false; an empty set
        // causes no call.
        invokeReceivePressed(createReceivePressed, level, pos, id, pressed, true);
        invokeReceivePressed(createReceivePressed, level, pos, id, unpressed, false);
    }

    /**
     * Unlike transmitLinked, only outputs that were on before and are off now are sent as
     * released. Example: outputs {true,false,false} with previous {false,true,false} send slot 0
     * pressed, slot 1 released, and nothing for slot 2. A null or shorter previous array counts
     * the missing entries as not pressed.
     */
    public static void transmitLinkedState(Level level, BlockPos pos, UUID id, ItemStack controller, boolean[] outputs, boolean[] previousOutputs) {
        if (level == null || level.isClientSide || id == null || controller.isEmpty() || !initCreate()) {
            return;
        }

        List<Object> active = new ArrayList<>();
        List<Object> released = new ArrayList<>();
        int limit = Math.min(outputs.length, 6);
        for (int i = 0; i < limit; i++) {
            Object frequency = invokeFrequency(createToFrequency, controller, i);
            if (frequency == null) {
                continue;
            }

            boolean pressed = outputs[i];
            boolean wasPressed = previousOutputs != null && i < previousOutputs.length && previousOutputs[i];
            if (pressed) {
                active.add(frequency);
            } else if (wasPressed) {
                released.add(frequency);
            }
        }

        invokeReceivePressed(createReceivePressed, level, pos, id, active, true);
        invokeReceivePressed(createReceivePressed, level, pos, id, released, false);
    }

    public static void transmitTweaked(Level level, BlockPos pos, UUID id, ItemStack controller, int[] outputs) {
        if (level == null || level.isClientSide || id == null || controller.isEmpty() || !initTweaked()) {
            return;
        }

        ArrayList<Object> buttonFrequencies = new ArrayList<>(15);
        ArrayList<Boolean> buttonOutputs = new ArrayList<>(15);
        // Outputs 10 to 24 drive button slots 0 to 14, and any value above 0 counts as pressed.
        // Example: outputs[12] = 3 presses slot 2. The loop stops early when the array is shorter.
        for (int output = 10; output <= 24 && output < outputs.length; output++) {
            addBooleanOutput(buttonFrequencies, buttonOutputs, invokeFrequency(tweakedToFrequency, controller, output - 10), outputs[output] > 0);
        }
        invokeTweakedReceivePressed(level, pos, id, buttonFrequencies, buttonOutputs);

        // Output i, for i from 0 to 9, drives axis slot analogSlots[i]; for example output 0 goes
        // to slot 20 and output 4 to slot 16. Each strength is clamped to 0–15.
        int[] analogSlots = {20, 19, 22, 21, 16, 15, 18, 17, 23, 24};
        ArrayList<Object> axisFrequencies = new ArrayList<>(10);
        ArrayList<Byte> axisStrengths = new ArrayList<>(10);
        for (int i = 0; i < analogSlots.length && i < outputs.length; i++) {
            addAxisOutput(axisFrequencies, axisStrengths, invokeFrequency(tweakedToFrequency, controller, analogSlots[i]), (byte) clampRedstone(outputs[i]));
        }
        // Outputs 25 and 26 also drive slots 23 and 24, which outputs 8 and 9 already feed, so
        // addAxisOutput keeps the larger strength. This needs at least 27 entries; with exactly
        // 26, output 25 is not sent.
        if (outputs.length > 26) {
            addAxisOutput(axisFrequencies, axisStrengths, invokeFrequency(tweakedToFrequency, controller, 23), (byte) clampRedstone(outputs[25]));
            addAxisOutput(axisFrequencies, axisStrengths, invokeFrequency(tweakedToFrequency, controller, 24), (byte) clampRedstone(outputs[26]));
        }
        invokeTweakedReceiveAxis(level, pos, id, axisFrequencies, axisStrengths);
    }

    public static void clear(Level level, UUID id) {
        if (level == null || level.isClientSide || id == null) {
            return;
        }

        if (initCreate()) {
            try {
                // No position is known here, so BlockPos.ZERO is passed with empty frequency
                // lists; reflective failures are ignored.
                createReceivePressed.invoke(null, level, BlockPos.ZERO, id, List.of(), false);
            } catch (ReflectiveOperationException ignored) {
            }
        }

        if (initTweaked()) {
            try {
                tweakedReceivePressed.invoke(null, level, BlockPos.ZERO, id, new ArrayList<>(), new ArrayList<>());
                tweakedReceiveAxis.invoke(null, level, BlockPos.ZERO, id, new ArrayList<>(), new ArrayList<>());
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }

    private static boolean initCreate() {
        if (triedCreate) {
            return createToFrequency != null && createReceivePressed != null;
        }
        triedCreate = true;
        try {
            // LinkageError is also caught, so a class that is present but fails to load still
            // counts as unavailable.
            Class<?> controllerItem = Class.forName("com.simibubi.create.content.redstone.link.controller.LinkedControllerItem");
            Class<?> serverHandler = Class.forName("com.simibubi.create.content.redstone.link.controller.LinkedControllerServerHandler");
            createToFrequency = controllerItem.getMethod("toFrequency", ItemStack.class, int.class);
            createReceivePressed = serverHandler.getMethod("receivePressed", LevelAccessor.class, BlockPos.class, UUID.class, List.class, boolean.class);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            createToFrequency = null;
            createReceivePressed = null;
        }
        return createToFrequency != null && createReceivePressed != null;
    }

    private static boolean initTweaked() {
        if (triedTweaked) {
            return tweakedToFrequency != null && tweakedReceivePressed != null && tweakedReceiveAxis != null;
        }
        triedTweaked = true;
        try {
            Class<?> controllerItem = Class.forName("com.getitemfromblock.create_tweaked_controllers.item.TweakedLinkedControllerItem");
            Class<?> serverHandler = Class.forName("com.getitemfromblock.create_tweaked_controllers.controller.TweakedLinkedControllerServerHandler");
            tweakedToFrequency = controllerItem.getMethod("toFrequency", ItemStack.class, int.class);
            // getMethod matches exact parameter types, so these addon methods must be looked up
            // with ArrayList.class, while Create's receivePressed takes List.class.
            tweakedReceivePressed = serverHandler.getMethod("ReceivePressed", LevelAccessor.class, BlockPos.class, UUID.class, ArrayList.class, ArrayList.class);
            tweakedReceiveAxis = serverHandler.getMethod("ReceiveAxis", LevelAccessor.class, BlockPos.class, UUID.class, ArrayList.class, ArrayList.class);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            tweakedToFrequency = null;
            tweakedReceivePressed = null;
            tweakedReceiveAxis = null;
        }
        return tweakedToFrequency != null && tweakedReceivePressed != null && tweakedReceiveAxis != null;
    }

    private static Object invokeFrequency(Method method, ItemStack item, int slot) {
        try {
            // A static call with a null receiver; any reflective or runtime failure yields null,
            // which the callers skip.
            return method.invoke(null, item, slot);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static void invokeReceivePressed(Method method, Level level, BlockPos pos, UUID id, List<Object> frequencies, boolean press) {
        // Empty lists cause no call, so transmitting an empty set never reaches the handler.
        if (frequencies.isEmpty()) {
            return;
        }
        try {
            method.invoke(null, level, pos, id, frequencies, press);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    private static void invokeTweakedReceivePressed(Level level, BlockPos pos, UUID id, ArrayList<Object> frequencies, ArrayList<Boolean> outputs) {
        if (frequencies.isEmpty()) {
            return;
        }
        try {
            tweakedReceivePressed.invoke(null, level, pos, id, frequencies, outputs);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    private static void invokeTweakedReceiveAxis(Level level, BlockPos pos, UUID id, ArrayList<Object> frequencies, ArrayList<Byte> outputs) {
        if (frequencies.isEmpty()) {
            return;
        }
        try {
            tweakedReceiveAxis.invoke(null, level, pos, id, frequencies, outputs);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    private static void addBooleanOutput(ArrayList<Object> frequencies, ArrayList<Boolean> outputs, Object frequency, boolean value) {
        if (frequency == null) {
            return;
        }
        // Several slots can resolve to equal frequencies. Merging them with OR keeps one entry per
        // frequency and keeps the two parallel lists index-aligned.
        int index = frequencies.indexOf(frequency);
        if (index >= 0) {
            outputs.set(index, outputs.get(index) || value);
            return;
        }
        frequencies.add(frequency);
        outputs.add(value);
    }

    private static void addAxisOutput(ArrayList<Object> frequencies, ArrayList<Byte> outputs, Object frequency, byte value) {
        if (frequency == null) {
            return;
        }
        // Duplicate frequencies keep the stronger value. Example: a stored 5 and a new 12 leave
        // 12.
        int index = frequencies.indexOf(frequency);
        if (index >= 0) {
            outputs.set(index, (byte) Math.max(outputs.get(index), value));
            return;
        }
        frequencies.add(frequency);
        outputs.add(value);
    }

    private static int clampRedstone(int value) {
        // Clamps to the redstone range. Example: -3 becomes 0 and 20 becomes 15.
        return Math.max(0, Math.min(15, value));
    }
}
