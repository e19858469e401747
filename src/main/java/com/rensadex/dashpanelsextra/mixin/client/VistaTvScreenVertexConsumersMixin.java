/*
 * Forces Vista's TV screen renderer to report that it has no screen effects while the plain-feed
 * flag in VistaFeedRenderState is set. Otherwise Vista's own hasSfx result stands.
 */
package com.rensadex.dashpanelsextra.mixin.client;

import com.rensadex.dashpanelsextra.client.VistaFeedRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.mehvahdjukaar.vista.client.textures.TvScreenVertexConsumers", remap = false)
public abstract class VistaTvScreenVertexConsumersMixin {
    // Turns off Vista's screen effects while a plain feed is forced.
    @Inject(method = "hasSfx()Z", at = @At("HEAD"), cancellable = true, require = 0)
    private static void dashpanelsextra$forcePlainScreenModuleFeed(
            CallbackInfoReturnable<Boolean> callback
    ) {
        // If the return value is left unset, the original method runs as normal.
        if (VistaFeedRenderState.isPlainFeedForced()) {
            callback.setReturnValue(false);
        }
    }
}
