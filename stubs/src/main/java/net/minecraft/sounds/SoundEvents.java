// Stand-in for Minecraft's SoundEvents: the vanilla sounds this mod plays, registered in BuiltInRegistries.SOUND_EVENT.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent AXE_WAX_OFF = register("item.axe.wax_off");
    public static final SoundEvent CALCITE_HIT = register("block.calcite.hit");
    public static final SoundEvent HONEYCOMB_WAX_ON = register("item.honeycomb.wax_on");
    public static final SoundEvent IRON_TRAPDOOR_CLOSE = register("block.iron_trapdoor.close");
    public static final SoundEvent IRON_TRAPDOOR_OPEN = register("block.iron_trapdoor.open");
    public static final SoundEvent ITEM_FRAME_ADD_ITEM = register("entity.item_frame.add_item");
    public static final SoundEvent ITEM_FRAME_REMOVE_ITEM = register("entity.item_frame.remove_item");
    public static final SoundEvent LEVER_CLICK = register("block.lever.click");
    public static final SoundEvent STONE_BUTTON_CLICK_OFF = register("block.stone_button.click_off");
    public static final SoundEvent STONE_BUTTON_CLICK_ON = register("block.stone_button.click_on");
    /**
     * A direct holder wrapping the registered event, unlike Minecraft, whose holder here is a
     * registry reference.
     */
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(register("ui.button.click"));

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
