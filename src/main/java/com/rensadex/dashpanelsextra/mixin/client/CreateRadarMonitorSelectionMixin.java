/*
 * Catches the static send of the monitor selection packet. If the compat class handles the
 * selected string for the active screen target, the packet is cancelled. If it does not, the
 * original send runs; controllerPos is not used here.
 */
package com.rensadex.dashpanelsextra.mixin.client;

import com.rensadex.dashpanelsextra.compat.CreateRadarMonitorRendererCompat;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.happysg.radar.block.monitor.MonitorSelectionPacket", remap = false)
public abstract class CreateRadarMonitorSelectionMixin {
    @Inject(method = "send", at = @At("HEAD"), cancellable = true, require = 0)
    private static void dashpanelsextra$selectModuleTarget(BlockPos controllerPos, String selected,
                                                           CallbackInfo ci) {
        if (CreateRadarMonitorRendererCompat.selectActiveScreenTarget(selected)) {
            ci.cancel();
        }
    }
}
