// Stand-in for the base panels mod's ModuleConfig, written from this mod's callers.
package moth.boxxed.panels.api.module.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

/** The settings a module declares in createConfig; the panel saves and loads them with the module. */
public class ModuleConfig {
    private final List<ModuleConfigValue<?>> values;

    private ModuleConfig(List<ModuleConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ModuleConfigValue<?>> getValues() {
        return values;
    }

    /** The value with this name, or null. */
    public ModuleConfigValue<?> get(String name) {
        for (ModuleConfigValue<?> value : values) {
            if (value.getName().equals(name)) return value;
        }
        return null;
    }

    public void save(CompoundTag tag) {
        for (ModuleConfigValue<?> value : values) value.save(tag);
    }

    public void load(CompoundTag tag) {
        for (ModuleConfigValue<?> value : values) value.load(tag);
    }

    public static class Builder {
        private final List<ModuleConfigValue<?>> values = new ArrayList<>();

        public Builder add(ModuleConfigValue<?> value) {
            values.add(value);
            return this;
        }

        public ModuleConfig build() {
            return new ModuleConfig(values);
        }
    }
}
