/*
 * After the panel rebuilds its item container, every linked controller stack in it is replaced by
 * a stack of lecterns.
 */
package com.rensadex.dashpanelsextra.mixin;

import com.rensadex.dashpanelsextra.DashPanelsExtra;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractPanelBlockEntity.class)
public abstract class PanelBlockEntityLecternModuleMixin {
    @Shadow
    public SimpleContainer container;

    @Inject(method = "reconstructItems", at = @At("RETURN"))
    private void dashpanelsextra$returnLecternForLinkedControllerModule(CallbackInfo ci) {
        // Every slot is checked; the count is kept, so 2 controllers become 2 lecterns, and other
        // stacks are left alone.
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.is(DashPanelsExtra.LINKED_CONTROLLER.get())) {
                container.setItem(slot, new ItemStack(Items.LECTERN, stack.getCount()));
            }
        }
    }
}
