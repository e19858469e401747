/*
 * Handles a held selector switch: horizontal mouse motion moves it through 5 wrapping positions,
 * and each new position is sent to update. While held, it draws the matching frame of a sprite
 * strip at screen center, with the position counted from 1 in half-size text below. release and
 * stop set oldPosition to the current position, so the next change is measured from the last one
 * shown.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.module.SelectorSwitchModule;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class SelectorSwitchHoldInteraction extends LegacyModuleHoldInteraction<SelectorSwitchModule> {
    private static final ResourceLocation SELECTOR_SWITCH_SPRITE =
            ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "module/selector_switch");
    /**
     * The sprite holds FRAME_COUNT frames of 17x17 side by side, 85 pixels wide in all.
     */
    private static final int FRAME_SIZE = 17;
    private static final int FRAME_COUNT = 5;
    /**
     * 112 units of horizontal motion move the switch one position.
     */
    private static final float PIXELS_PER_STEP = 112.0f;

    private float positionValue;
    private int oldPosition;
    private int position;

    @Override
    public void start() {
        this.position = module.getPosition();
        this.oldPosition = this.position;
        this.positionValue = this.position;
        context.setCrosshairVisibility(false);
    }

    @Override
    public boolean activeMouseMove(double xDelta, double yDelta) {
        this.positionValue += (float) xDelta / PIXELS_PER_STEP;
        // Wraps the raw value into 0..5; rounding can still give 5 for values from 4.5 up, which
        // wrapPosition receives.
        while (this.positionValue < 0.0f) {
            this.positionValue += FRAME_COUNT;
        }
        while (this.positionValue >= FRAME_COUNT) {
            this.positionValue -= FRAME_COUNT;
        }
        this.position = SelectorSwitchModule.wrapPosition(Math.round(this.positionValue));
        if (this.oldPosition != this.position) {
            update(this.position);
        }
        this.oldPosition = this.position;
        return true;
    }

    @Override
    public void release() {
        this.oldPosition = this.position;
    }

    @Override
    public void stop() {
        this.oldPosition = this.position;
    }

    @Override
    public void renderGui(GuiGraphics guiGraphics, float partialTick) {
        // Draws the current selector-switch frame centered on screen.
        int centerX = guiGraphics.guiWidth() / 2;
        int centerY = guiGraphics.guiHeight() / 2;
        int x = centerX - 9;
        int y = centerY - FRAME_SIZE / 2;
        // Clamping keeps the source offset inside the strip, so the last frame starts at x = 68.
        int frame = Mth.clamp(this.position, 0, FRAME_COUNT - 1);

        RenderSystem.enableBlend();
        // Source color is scaled by one minus the destination color and the destination by one
        // minus the source, so white sprite pixels invert whatever lies behind them; alpha takes
        // the source value.
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.ONE_MINUS_DST_COLOR,
                GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO
        );
        guiGraphics.blitSprite(
                SELECTOR_SWITCH_SPRITE,
                FRAME_SIZE * FRAME_COUNT,
                FRAME_SIZE,
                frame * FRAME_SIZE,
                0,
                x,
                y,
                FRAME_SIZE,
                FRAME_SIZE
        );

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(centerX, centerY + 12, 0.0f);
        guiGraphics.pose().scale(0.5f, 0.5f, 0.5f);
        guiGraphics.drawCenteredString(Minecraft.getInstance().font, String.valueOf(this.position + 1), 0, 0, 0xAAFFFFFF);
        guiGraphics.pose().popPose();
        // Restoring the default blend keeps the inverted blend from affecting later GUI drawing.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }
}
