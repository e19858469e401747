// Stand-in for the base panels mod's IMultiOutput, written from this mod's callers.
package moth.boxxed.panels.api.module.io;

import java.util.function.BiConsumer;

/** A module that takes several named values; a cable binds one as "module name - value name". */
public interface IMultiOutput {
    void setValues(BiConsumer<String, AnalogRunnable> values);

    @FunctionalInterface
    interface AnalogRunnable {
        void setAnalog(int value);
    }
}
