/*
 * Adds up mouse drag into a two-axis position x, y, each in [-1, 1], like a trackball. Every
 * change previews the position on the module and sends it as whole percentages through update.
 * start and stop return both axes to center and send that. renderGui draws a crosshair with a
 * small indicator placed at the current position.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.module.TrackballModule;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class TrackballHoldInteraction extends LegacyModuleHoldInteraction<TrackballModule> {
    private static final ResourceLocation CROSSHAIR = ResourceLocation.fromNamespaceAndPath("dashpanels", "module/joystick/crosshair");
    private static final ResourceLocation INDICATOR = ResourceLocation.fromNamespaceAndPath("dashpanels", "module/joystick/indicator");
    private float x;
    private float y;

    public void start() {
        x = 0.0f;
        y = 0.0f;
        context.setCrosshairVisibility(false);
        send();
    }

    public boolean activeMouseMove(double xd, double yd) {
        // 180 units of drag move an axis by 1.0. y subtracts yd, so negative yd raises y.
        x = Mth.clamp(x + (float) xd / 180.0f, -1.0f, 1.0f);
        y = Mth.clamp(y - (float) yd / 180.0f, -1.0f, 1.0f);
        send();
        return true;
    }

    public void stop() {
        x = 0.0f;
        y = 0.0f;
        send();
    }

    private void send() {
        module.previewInput(x, y);
        // Sent as integers from -100 to 100, e.g. 0.5 becomes 50.
        update(Math.round(x * 100.0f), Math.round(y * 100.0f));
    }

    public void renderGui(GuiGraphics graphics, float partialTick) {
        // Top-left corner of the 21 by 21 crosshair, set just off the screen center.
        int left = graphics.guiWidth() / 2 - 11;
        int top = graphics.guiHeight() / 2 - 10;
        graphics.blitSprite(CROSSHAIR, left, top, 21, 21);
        graphics.blitSprite(
                INDICATOR,
                Math.round(Mth.map(x, -1.0f, 1.0f, left - 1, left + 19)),
                Math.round(Mth.map(-y, -1.0f, 1.0f, top - 1, top + 19)),
                3,
                3
        );
    }
}
