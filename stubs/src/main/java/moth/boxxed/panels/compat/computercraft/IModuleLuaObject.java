// Stand-in for the base panels mod's IModuleLuaObject, written from this mod's callers.
package moth.boxxed.panels.compat.computercraft;

import java.util.List;
import java.util.function.BiConsumer;

import moth.boxxed.panels.api.module.Module;

/**
 * A module a computer can call: getMethods lists its methods by name. call() runs one by name
 * and gives its result (an unknown name gives null).
 */
public interface IModuleLuaObject {
    void getMethods(BiConsumer<String, ReturnMethod<?>> methods);

    /** The methods every module has: "getName" gives the module's name. */
    default void getDefaultMethods(List<String> names, BiConsumer<String, ReturnMethod<?>> methods) {
        names.add("getName");
        methods.accept("getName", arguments -> this instanceof Module module ? module.getName() : null);
    }

    default Object call(String method, IModuleArguments arguments) {
        Object[] result = new Object[1];
        boolean[] found = new boolean[1];
        getMethods((name, returnMethod) -> {
            if (!found[0] && name.equals(method)) {
                found[0] = true;
                result[0] = returnMethod.call(arguments);
            }
        });
        return result[0];
    }

    @FunctionalInterface
    interface ReturnMethod<T> {
        T call(IModuleArguments arguments);
    }
}
