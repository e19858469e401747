// Stand-in for Create Tweaked Controllers' mod entry point (@Mod "create_tweaked_controllers"), written from this mod's callers.
package com.getitemfromblock.create_tweaked_controllers;

import com.getitemfromblock.create_tweaked_controllers.item.TweakedLinkedControllerItem;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("create_tweaked_controllers")
public final class TweakedControllersStandIn {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("create_tweaked_controllers");
    /**
     * The controller item here has no use action, unlike the mod's controller, which the player
     * uses to take control.
     */
    public static final DeferredItem<TweakedLinkedControllerItem> TWEAKED_LINKED_CONTROLLER = ITEMS.register(
            "tweaked_linked_controller", () -> new TweakedLinkedControllerItem(new Item.Properties().stacksTo(1)));

    public TweakedControllersStandIn(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
