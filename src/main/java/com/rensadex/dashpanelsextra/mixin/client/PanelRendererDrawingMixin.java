/*
 * Draws a panel's stored drawing inside renderModules, right after the panel applies
 * renderTransform, so the drawing uses the same transformed pose as the modules. The drawing is
 * reached through PanelDrawingAccess, which the drawing mixin adds to panel block entities.
 */
package com.rensadex.dashpanelsextra.mixin.client;

import com.rensadex.dashpanelsextra.drawing.PanelDrawingAccess;
import com.rensadex.dashpanelsextra.drawing.PanelDrawingData;
import com.rensadex.dashpanelsextra.drawing.PanelDrawingRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.api.panel.AbstractPanelRenderer;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractPanelRenderer.class)
public abstract class PanelRendererDrawingMixin {
    @Inject(
            method = "renderModules",
            at = @At(
                    value = "INVOKE",
                    target = "Lmoth/boxxed/panels/api/panel/AbstractPanelBlockEntity;renderTransform(Lcom/mojang/blaze3d/vertex/PoseStack;)V",
                    shift = At.Shift.AFTER
            )
    )
    private void dashpanelsextra$renderDrawing(AbstractPanelBlockEntity panel, float partialTicks,
                                               PoseStack poseStack, MultiBufferSource bufferSource,
                                               int packedLight, int packedOverlay, CallbackInfo ci) {
        // A panel without the access interface has no drawing, so nothing is drawn.
        if (!(panel instanceof PanelDrawingAccess access)) return;

        // Push and pop keep any pose changes made by the drawing renderer from reaching the module
        // rendering that follows.
        poseStack.pushPose();
        // The number of content rows is clamped to 1..16.
        int rows = Math.max(1, Math.min(PanelDrawingData.HEIGHT, panel.getContentArea().y));
        PanelDrawingRenderer.renderPanel(access.dashpanelsextra$getDrawing(), poseStack, bufferSource, packedLight, rows);
        poseStack.popPose();
    }
}
