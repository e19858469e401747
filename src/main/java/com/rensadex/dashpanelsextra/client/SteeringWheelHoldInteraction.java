/*
 * Turns horizontal mouse drag into a steering position in [-1, 1] and holds a button flag toggled
 * by attack. Every change goes to the module through updateModule as a signed, offset integer.
 * Turning slows as the sub-level speed from the compat helper rises, with that speed smoothed on
 * each mouse move. release and stop recenter the wheel and clear the button. The grip getters and
 * getViewPitchDelta expose the wheel angle and the pitch change since the hold began.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.compat.SableSteeringSensitivityCompat;
import com.rensadex.dashpanelsextra.module.SteeringWheelModule;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

public final class SteeringWheelHoldInteraction extends LegacyModuleHoldInteraction<SteeringWheelModule> {
    private static final int OVERLAY_SIZE = 17;
    /**
     * At a speed multiplier of 1, 560 units of horizontal drag move valueX by 1.0, which is half
     * of the -1..1 range.
     */
    private static final float BASE_PIXELS_PER_FULL_TRAVEL = 560.0f;
    private static final float SPEED_DEAD_ZONE = 0.075f;
    private static final float SPEED_CURVE_STRENGTH = 12.0f;
    private static final float SPEED_CURVE_EXPONENT = 1.35f;
    private static final float MAX_SPEED_MULTIPLIER = 12.0f;
    /**
     * Lerp factor applied on each mouse move, so the smoothed speed covers 8% of the gap to the
     * current speed per call.
     */
    private static final float SPEED_SMOOTHING = 0.08f;
    private static final ResourceLocation WHEEL_OVERLAY = ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "module/steering_wheel/wheel");
    private float valueX;
    private boolean buttonPressed;
    private float smoothedSubLevelSpeed;
    /**
     * Pitch recorded when the hold starts, used as the baseline for getViewPitchDelta.
     */
    private float holdStartPitch;

    public float getGripRotationDegrees() {
        // Maps ±1 to ±180 degrees, the same angle renderGui rotates the overlay by.
        return valueX * 180.0f;
    }

    public float getGripValue() {
        return valueX;
    }

    public float getViewPitchDelta(float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!isActive() || minecraft.player == null) {
            return 0.0f;
        }

        // wrapDegrees keeps the difference within [-180, 180) even if the raw pitch difference
        // falls outside it.
        return Mth.wrapDegrees(minecraft.player.getViewXRot(partialTick) - holdStartPitch);
    }

    public void start() {
        valueX = module.getWheelX();
        buttonPressed = false;
        holdStartPitch = player == null ? 0.0f : player.getXRot();
        // Seeding with the current speed stops the first moves from easing up from zero.
        smoothedSubLevelSpeed = currentSubLevelSpeed();
        context.setCrosshairVisibility(false);
        // Sends the module's stored wheel position with the button cleared as soon as the hold
        // begins.
        updateModule();
    }

    public boolean activeMouseMove(double xd, double yd) {
        float oldValueX = valueX;
        smoothedSubLevelSpeed = Mth.lerp(SPEED_SMOOTHING, smoothedSubLevelSpeed, currentSubLevelSpeed());
        // Speeds at or below 0.075 leave the multiplier at 1. For speed 1.075, effective speed is
        // 1.0 and the multiplier is 1 + 12 × 1 = 13, clamped to 12, giving 6720 units per unit of
        // travel.
        float effectiveSpeed = Math.max(0.0f, smoothedSubLevelSpeed - SPEED_DEAD_ZONE);
        float speedMultiplier = Mth.clamp(1.0f + SPEED_CURVE_STRENGTH * (float) Math.pow(effectiveSpeed, SPEED_CURVE_EXPONENT), 1.0f, MAX_SPEED_MULTIPLIER);
        float pixelsPerFullTravel = BASE_PIXELS_PER_FULL_TRAVEL * speedMultiplier;
        // Only xd steers, and vertical drag is ignored.
        valueX = Mth.clamp(valueX + ((float) xd / pixelsPerFullTravel), -1.0f, 1.0f);
        if (oldValueX != valueX) {
            updateModule();
        }
        return true;
    }

    @Override
    public boolean attack(int action) {
        if (isActive()) {
            // Only GLFW_PRESS counts as held, so a release or any other action clears the button.
            buttonPressed = action == GLFW.GLFW_PRESS;
            updateModule();
            return true;
        }
        // When no hold is active, the click falls through to the base handling.
        return super.attack(action);
    }

    @Override
    public void release() {
        // The wheel springs back to center and the button lets go when the hold ends.
        valueX = 0.0f;
        buttonPressed = false;
        updateModule();
    }

    public void stop() {
        valueX = 0.0f;
        buttonPressed = false;
        updateModule();
    }

    private void updateModule() {
        // Fixed-point wheel value, offset by 10001 and carrying the sign of valueX
        int precise = Math.round(Math.abs(valueX) * 10_000.0f);
        // For example, 0.25 encodes to 12501, -0.25 to -12501 and 0 to 10001, so the magnitude is
        // always at least 10001.
        int encoded = valueX < 0.0f ? -(10_001 + precise) : 10_001 + precise;
        update(encoded, buttonPressed ? 1 : 0);
    }

    private float currentSubLevelSpeed() {
        if (level == null || player == null) {
            return 0.0f;
        }
        // Negative speeds from the compat helper are treated as zero.
        return (float) Math.max(0.0, SableSteeringSensitivityCompat.getSubLevelSpeed(level, player));
    }

    public void renderGui(GuiGraphics graphics, float partialTick) {
        int centerX = graphics.guiWidth() / 2;
        int centerY = graphics.guiHeight() / 2;
        RenderSystem.enableBlend();
        // This blend inverts the colors under the overlay, so the wheel stays visible on both
        // light and dark backgrounds.
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.ONE_MINUS_DST_COLOR,
                GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO
        );

        graphics.pose().pushPose();
        // Moving to the pixel center, rotating and then offsetting by half the size makes the
        // 17-pixel sprite turn about its own middle.
        graphics.pose().translate(centerX + 0.5f, centerY + 0.5f, 0.0f);
        graphics.pose().mulPose(Axis.ZP.rotationDegrees(valueX * 180.0f));
        graphics.pose().translate(-OVERLAY_SIZE / 2.0f, -OVERLAY_SIZE / 2.0f, 0.0f);
        graphics.blitSprite(WHEEL_OVERLAY, 0, 0, OVERLAY_SIZE, OVERLAY_SIZE);
        graphics.pose().popPose();

        graphics.pose().pushPose();
        // Readout drawn at half scale, 16 pixels below the center.
        graphics.pose().translate(centerX, centerY + 16, 0.0f);
        graphics.pose().scale(0.5f, 0.5f, 0.5f);
        graphics.drawCenteredString(Minecraft.getInstance().font, "X: %.2f".formatted(valueX), 0, 0, 0xAAFFCCCC);
        graphics.pose().popPose();
        // Restores the default blend so later GUI drawing is not inverted.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }
}
