// Stand-in for the base panels mod's ModulesRegistry, written from this mod's callers.
package moth.boxxed.panels.api.registry;

import moth.boxxed.panels.api.module.ModuleType;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The registry of module types (dashpanels:modules), filled through DeferredRegisters at registration. */
public final class ModulesRegistry {
    public static final ResourceKey<Registry<ModuleType<?>>> MODULE_REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("dashpanels", "modules"));
    public static final Registry<ModuleType<?>> MODULE_REGISTRY = new Registry<>(MODULE_REGISTRY_KEY, null);

    private ModulesRegistry() {
    }
}
