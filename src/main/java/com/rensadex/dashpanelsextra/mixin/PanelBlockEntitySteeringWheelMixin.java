/*
 * Stops a SteeringWheelModule from being added unless it touches an edge of the panel:
 * tryAddModule then returns false without running its own body. All other modules go through
 * unchanged.
 */
package com.rensadex.dashpanelsextra.mixin;

import com.rensadex.dashpanelsextra.module.SteeringWheelModule;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractPanelBlockEntity.class)
public abstract class PanelBlockEntitySteeringWheelMixin {
    @Inject(method = "tryAddModule", at = @At("HEAD"), cancellable = true)
    private void dashpanelsextra$frontEdgeOnlySteeringWheel(String name, Module module, CallbackInfoReturnable<Boolean> cir) {
        if (module instanceof SteeringWheelModule steeringWheel && !dashpanelsextra$isOnPanelEdge(steeringWheel)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Size is rounded to whole units. The wheel is on an edge when its left or top side is at or
     * below 0, or its right or bottom side reaches the panel's unit width or height. A wheel at
     * x=0 passes whatever its y is.
     */
    private static boolean dashpanelsextra$isOnPanelEdge(SteeringWheelModule module) {
        int x = module.getPos().x;
        int y = module.getPos().y;
        int w = (int) Math.round(module.getSize().x);
        int h = (int) Math.round(module.getSize().y);
        return x <= 0 || y <= 0 || x + w >= SteeringWheelModule.PANEL_UNITS_WIDE || y + h >= SteeringWheelModule.PANEL_UNITS_TALL;
    }
}
