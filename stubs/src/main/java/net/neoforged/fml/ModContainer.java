// Stand-in for FML's ModContainer, written from this mod's callers; made by standin.Launcher, one per mod id.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final Map<ModConfig.Type, ModConfig> configs = new EnumMap<>(ModConfig.Type.class);
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Keeps the spec; its values live in memory (there is no config file here). */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.put(type, new ModConfig(type, spec));
    }

    public ModConfig getConfig(ModConfig.Type type) {
        return configs.get(type);
    }

    /** Keeps one extension per type, e.g. the mod's config screen factory. */
    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    /** How the host (the mod list) finds an extension again. */
    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }
}
