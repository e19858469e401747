// Stand-in for Create Tweaked Controllers' linked controller item, written from this mod's callers.
package com.getitemfromblock.create_tweaked_controllers.item;

import com.simibubi.create.content.redstone.link.controller.LinkedControllerItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Slots 0..14 are the buttons and 15..24 the axis directions; each slot's frequency is kept like
 * Create's controller keeps it (custom data Frequency&lt;slot&gt; = {First, Second}).
 */
public class TweakedLinkedControllerItem extends Item {
    public TweakedLinkedControllerItem(Item.Properties properties) {
        super(properties);
    }

    public static LinkedControllerItem.Frequency toFrequency(ItemStack controller, int slot) {
        return LinkedControllerItem.toFrequency(controller, slot);
    }
}
