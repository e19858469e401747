// Stand-in for the base panels mod's ModuleType, written from this mod's callers.
package moth.boxxed.panels.api.module;

import moth.boxxed.panels.api.registry.ModulesRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** A kind of module: makes a module at a cell and names the item that places it. */
public class ModuleType<T extends Module> {
    public final Item associatedItem;
    private final Factory<T> factory;

    public ModuleType(Factory<T> factory, Item associatedItem) {
        this.factory = factory;
        this.associatedItem = associatedItem;
    }

    public T create(int x, int y) {
        return factory.create(x, y);
    }

    /** The id this type was registered under in ModulesRegistry.MODULE_REGISTRY, or null. */
    public ResourceLocation getId() {
        return ModulesRegistry.MODULE_REGISTRY.getResourceKey(this).map(key -> key.location()).orElse(null);
    }

    /** The registered type whose item is this item, or null. */
    public static ModuleType<?> byItem(Item item) {
        for (var entry : ModulesRegistry.MODULE_REGISTRY.entrySet()) {
            if (entry.getValue().associatedItem == item) return entry.getValue();
        }
        return null;
    }

    @FunctionalInterface
    public interface Factory<T extends Module> {
        T create(int x, int y);
    }
}
