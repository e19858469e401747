// Stand-in for Minecraft's Items: the vanilla items this mod names, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only these five vanilla items; Minecraft's Items holds every vanilla item.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item LECTERN = register("lectern", new Item(new Item.Properties()));
    public static final Item FLOWER_POT = register("flower_pot", new Item(new Item.Properties()));

    private Items() {
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
