/*
 * Turns vertical mouse drags on a held flip switch into a quantized 0–15 signal and shows the
 * matching switch frame with its number at the screen centre. start takes the signal from the
 * module and derives a float position from it, activeMouseMove moves that position and calls
 * update only when the quantized signal changes, and renderGui asks the module which of three
 * frames belongs to the current signal. release and stop just resynchronise oldSignal with signal.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.module.FlipSwitchModule;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class FlipSwitchHoldInteraction extends LegacyModuleHoldInteraction<FlipSwitchModule> {
    private static final ResourceLocation FLIP_SWITCH_SPRITE = ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "module/flip_switch");
    private static final int FRAME_SIZE = 17;
    private static final int FRAME_COUNT = 3;

    private float value;
    private int oldSignal;
    private int signal;

    @Override
    public void start() {
        this.signal = this.module.getSignal();
        this.oldSignal = this.signal;
        // Starting from the stored signal over 15 keeps the drag continuous with the switch's
        // current state.
        this.value = this.signal / 15.0F;
        this.context.setCrosshairVisibility(false);
    }

    @Override
    public boolean activeMouseMove(double xDelta, double yDelta) {
        // Upward movement (negative yDelta) raises value; a full 0 to 1 sweep takes 180 pixels,
        // and the clamp holds it at the ends.
        this.value = Mth.clamp(this.value - (float)yDelta / 180.0F, 0.0F, 1.0F);
        this.signal = FlipSwitchModule.quantize(Math.round(this.value * 15));

        // Only a change in the quantized signal is sent, so small drags inside one step send
        // nothing.
        if (this.oldSignal != this.signal) {
            this.update(this.signal);
        }

        this.oldSignal = this.signal;
        return true;
    }

    @Override
    public void release() {
        this.oldSignal = this.signal;
    }

    @Override
    public void stop() {
        this.oldSignal = this.signal;
    }

    @Override
    public void renderGui(GuiGraphics graphics, float partialTick) {
        int centerX = graphics.guiWidth() / 2;
        int centerY = graphics.guiHeight() / 2;
        int x = centerX - 9;
        int y = centerY - 8;
        // The module maps the signal to a frame; the clamp keeps the result within the three-frame
        // strip.
        int frame = Mth.clamp(FlipSwitchModule.frameForSignal(this.signal), 0, FRAME_COUNT - 1);

        RenderSystem.enableBlend();
        // Inverting blend, as used by the vanilla crosshair, so the overlay contrasts with
        // whatever lies behind it.
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.ONE_MINUS_DST_COLOR,
                GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO
        );

        // The texture is three 17-pixel frames side by side, 51 wide; frame * 17 is the source x
        // of the chosen one.
        graphics.blitSprite(
                FLIP_SWITCH_SPRITE,
                FRAME_SIZE * FRAME_COUNT,
                FRAME_SIZE,
                frame * FRAME_SIZE,
                0,
                x,
                y,
                FRAME_SIZE,
                FRAME_SIZE
        );

        graphics.pose().pushPose();
        // Half-scale label 12 pixels below centre, isolated by the surrounding push and pop.
        graphics.pose().translate(centerX, centerY + 12, 0.0F);
        graphics.pose().scale(0.5F, 0.5F, 0.5F);
        graphics.drawCenteredString(
                Minecraft.getInstance().font,
                String.valueOf(this.signal),
                0,
                0,
                0xAAFFFFFF
        );
        graphics.pose().popPose();

        // Resetting to the default blend prevents later GUI drawing from being inverted.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }
}
