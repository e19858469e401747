// Stand-in for Minecraft's BuiltInRegistries, written from this mod's callers and the loader stand-in.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * The game's registries. REGISTRY holds each of them by its key's location, so the loader stand-in can find
 * (or add) the registry of a ResourceKey&lt;Registry&lt;T&gt;&gt;. The item and block registries default to
 * minecraft:air. Loading this class also loads the vanilla items and sounds the mod names (Items, SoundEvents).
 */
public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME), null);
    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT, null);
    public static final Registry<Block> BLOCK = add(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Item> ITEM = add(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(Registries.DATA_COMPONENT_TYPE, null);

    static {
        bootstrap();
    }

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key, ResourceLocation defaultId) {
        Registry<T> registry = new Registry<>(key, defaultId);
        Registry.register(REGISTRY, key.location(), registry);
        return registry;
    }

    /**
     * Loads the classes that register vanilla entries. Only reads their fields (which may still be null when
     * one of those classes is what started loading this one).
     */
    private static void bootstrap() {
        Object[] loaded = {
            net.minecraft.world.item.Items.AIR,
            net.minecraft.sounds.SoundEvents.LEVER_CLICK,
            net.minecraft.core.component.DataComponents.CUSTOM_DATA
        };
    }
}
