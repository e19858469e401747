// Stand-in for Create's linked controller item, written from this mod's callers.
package com.simibubi.create.content.redstone.link.controller;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Each button slot carries a frequency: a pair of item ids kept in the stack's custom data as
 * Frequency&lt;slot&gt; = {First, Second}. A slot never set is the empty pair.
 */
public class LinkedControllerItem extends Item {
    public LinkedControllerItem(Item.Properties properties) {
        super(properties);
    }

    public static Frequency toFrequency(ItemStack controller, int slot) {
        CustomData data = controller.get(DataComponents.CUSTOM_DATA);
        CompoundTag pair = data == null ? new CompoundTag() : data.copyTag().getCompound("Frequency" + slot);
        return new Frequency(pair.getString("First"), pair.getString("Second"));
    }

    /** Two item ids; frequencies are equal when both ids are. */
    public record Frequency(String first, String second) {
    }
}
