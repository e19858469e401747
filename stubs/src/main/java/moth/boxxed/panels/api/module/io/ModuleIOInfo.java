// Stand-in for the base panels mod's ModuleIOInfo, written from this mod's callers.
package moth.boxxed.panels.api.module.io;

import java.util.List;

/** One module a cable can bind: its name, which way values go, and its named values (empty for a single value). */
public record ModuleIOInfo(String name, Type type, List<String> multiExtension) {
    public enum Type {
        INPUT,
        OUTPUT,
        INPUT_OUTPUT
    }
}
