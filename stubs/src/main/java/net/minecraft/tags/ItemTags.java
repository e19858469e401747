// Stand-in for Minecraft's ItemTags, written from this mod's callers.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> FLOWERS = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("flowers"));

    private ItemTags() {
    }
}
