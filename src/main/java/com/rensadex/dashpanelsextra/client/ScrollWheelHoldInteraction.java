/*
 * Handles a held scroll wheel module: vertical mouse motion moves a value within -1..1, which is
 * sent to update as a whole percentage. The value returns to 0, and 0 is sent, both when the hold
 * starts and when it stops.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.module.ScrollWheelModule;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public final class ScrollWheelHoldInteraction extends LegacyModuleHoldInteraction<ScrollWheelModule> {
    private float value;

    @Override
    public void start() {
        this.value = 0.0f;
        context.setCrosshairVisibility(false);
        update(0);
    }

    @Override
    public boolean activeMouseMove(double xDelta, double yDelta) {
        float previous = this.value;
        // Moving up raises the value, and 180 units span 0 to 1; a value of 0.5 is sent as 50.
        this.value = Mth.clamp(this.value - (float) yDelta / 180.0f, -1.0f, 1.0f);
        if (this.value != previous) {
            update(Math.round(this.value * 100.0f));
        }
        return true;
    }

    @Override
    public void stop() {
        this.value = 0.0f;
        update(0);
    }

    @Override
    public void renderGui(GuiGraphics graphics, float partialTick) {
        graphics.drawCenteredString(Minecraft.getInstance().font, "Y: %.2f".formatted(this.value), graphics.guiWidth() / 2, graphics.guiHeight() / 2 + 14, 0xAAFFFFFF);
    }
}
