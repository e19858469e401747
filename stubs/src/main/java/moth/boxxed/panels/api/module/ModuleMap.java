// Stand-in for the base panels mod's ModuleMap, written from this mod's callers.
package moth.boxxed.panels.api.module;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import moth.boxxed.panels.api.module.io.IInput;
import moth.boxxed.panels.api.module.io.IMultiInput;
import moth.boxxed.panels.api.module.io.IMultiOutput;
import moth.boxxed.panels.api.module.io.IOutput;
import moth.boxxed.panels.api.module.io.ModuleIOInfo;

/** Modules by name, in the order they were added. */
public class ModuleMap extends LinkedHashMap<String, Module> {
    @Override
    public Module get(Object key) {
        return super.get(key);
    }

    /**
     * One row per module that gives or takes values, in map order. A multi-value module lists the
     * names of its values (those it gives, then those it takes that it does not give).
     */
    public List<ModuleIOInfo> filterIOModules() {
        List<ModuleIOInfo> rows = new ArrayList<>();
        for (var entry : entrySet()) {
            Module module = entry.getValue();
            boolean gives = module instanceof IInput || module instanceof IMultiInput;
            boolean takes = module instanceof IOutput || module instanceof IMultiOutput;
            if (!gives && !takes) continue;
            Set<String> extensions = new LinkedHashSet<>();
            if (module instanceof IMultiInput multiInput) multiInput.getValues((name, value) -> extensions.add(name));
            if (module instanceof IMultiOutput multiOutput) multiOutput.setValues((name, value) -> extensions.add(name));
            ModuleIOInfo.Type type = gives && takes ? ModuleIOInfo.Type.INPUT_OUTPUT
                    : gives ? ModuleIOInfo.Type.INPUT : ModuleIOInfo.Type.OUTPUT;
            rows.add(new ModuleIOInfo(entry.getKey(), type, new ArrayList<>(extensions)));
        }
        return rows;
    }
}
