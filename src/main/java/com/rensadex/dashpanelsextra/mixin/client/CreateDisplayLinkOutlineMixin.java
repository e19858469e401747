/*
 * Clears the cached last shown position of the click-to-link item at the start of each client
 * tick, so its outline is worked out again every tick instead of staying on the last target.
 * @Pseudo allows the target class to be absent.
 */
package com.rensadex.dashpanelsextra.mixin.client;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.simibubi.create.content.redstone.displayLink.ClickToLinkBlockItem", remap = false)
public abstract class CreateDisplayLinkOutlineMixin {
    @Shadow
    private static BlockPos lastShownPos;

    @Inject(method = "clientTick", at = @At("HEAD"))
    private static void dashpanelsextra$refreshModuleSelection(CallbackInfo ci) {
        lastShownPos = null;
    }
}
