/*
 * Vertical drag sets a throttle signal from 0 to 15. Every move passes the continuous level to
 * previewSignal for smooth feedback, and update is only sent when the rounded signal changes.
 * oldSignal tracks the last value compared. renderGui shows the current number under the screen
 * center.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.module.ThrottleQuadrantModule;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public final class ThrottleQuadrantHoldInteraction extends LegacyModuleHoldInteraction<ThrottleQuadrantModule> {
    /**
     * 300 units of vertical drag move the throttle across the whole 0..15 range.
     */
    private static final float DRAG_PIXELS_FOR_FULL_RANGE = 300.0f;
    private float value;
    private int oldSignal;
    private int signal;

    public void start() {
        signal = module.getSignal();
        oldSignal = signal;
        value = signal / 15.0f;
        context.setCrosshairVisibility(false);
    }

    public boolean activeMouseMove(double xd, double yd) {
        // Subtracting yd means negative yd raises the throttle, e.g. yd = -20 adds 20/300, exactly
        // one signal step.
        value = Mth.clamp(value - ((float) yd / DRAG_PIXELS_FOR_FULL_RANGE), 0.0f, 1.0f);
        module.previewSignal(value * 15.0f);
        // Rounds to the nearest level, e.g. 0.5 gives 7.5 and rounds to 8.
        signal = Math.round(value * 15.0f);
        if (signal != oldSignal) {
            update(signal);
        }
        oldSignal = signal;
        return true;
    }

    public void renderGui(GuiGraphics graphics, float partialTick) {
        graphics.drawCenteredString(
                Minecraft.getInstance().font,
                Integer.toString(signal),
                graphics.guiWidth() / 2,
                graphics.guiHeight() / 2 + 14,
                0xAAFFFFFF
        );
    }
}
