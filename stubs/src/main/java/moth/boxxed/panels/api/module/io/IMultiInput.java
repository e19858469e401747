// Stand-in for the base panels mod's IMultiInput, written from this mod's callers.
package moth.boxxed.panels.api.module.io;

import java.util.function.BiConsumer;

/** A module that gives several named values; a cable binds one as "module name - value name". */
public interface IMultiInput {
    void getValues(BiConsumer<String, AnalogResult> values);

    @FunctionalInterface
    interface AnalogResult {
        int getAnalog();
    }
}
