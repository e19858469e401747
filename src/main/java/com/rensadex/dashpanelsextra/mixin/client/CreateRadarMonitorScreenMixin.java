/*
 * Makes the monitor screen's getController return the active virtual monitor from the compat class
 * when there is one. When there is none, the original method runs. require = 0 means a missing
 * target does not stop loading.
 */
package com.rensadex.dashpanelsextra.mixin.client;

import com.rensadex.dashpanelsextra.compat.CreateRadarMonitorRendererCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.happysg.radar.block.monitor.MonitorScreen", remap = false)
public abstract class CreateRadarMonitorScreenMixin {
    @Inject(method = "getController", at = @At("HEAD"), cancellable = true, require = 0)
    private void dashpanelsextra$virtualController(CallbackInfoReturnable<Object> cir) {
        Object monitor = CreateRadarMonitorRendererCompat.activeScreenMonitor();
        if (monitor != null) cir.setReturnValue(monitor);
    }
}
