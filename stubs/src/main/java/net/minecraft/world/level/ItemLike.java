// Stand-in for Minecraft's ItemLike (anything that names an item), written from this mod's callers.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
