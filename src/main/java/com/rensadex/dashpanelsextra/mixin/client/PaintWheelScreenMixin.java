/*
 * After the paint wheel screen is built, sets currentSkin to ClientSkin.DEFAULT if the constructor
 * left it null, so later code that reads it gets a skin. remap = false because the target is a mod
 * class.
 */
package com.rensadex.dashpanelsextra.mixin.client;

import moth.boxxed.panels.api.panel.skin.ClientSkin;
import moth.boxxed.panels.api.panel.skin.ServerSkin;
import moth.boxxed.panels.content.paintbrush.PaintWheelScreen;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PaintWheelScreen.class, remap = false)
public abstract class PaintWheelScreenMixin {
    @Shadow
    private ClientSkin currentSkin;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void dashpanelsextra$ensureCurrentSkin(ServerSkin initialSkin, BlockPos hitPos, CallbackInfo ci) {
        if (currentSkin == null) currentSkin = ClientSkin.DEFAULT;
    }
}
