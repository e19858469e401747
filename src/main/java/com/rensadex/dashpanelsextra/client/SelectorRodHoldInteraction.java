/*
 * Handles a held selector rod module: horizontal mouse motion turns it through 8 wrapping
 * positions. Each new position is previewed on the module and sent to update, and the screen shows
 * it counted from 1.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.module.SelectorRodModule;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class SelectorRodHoldInteraction extends LegacyModuleHoldInteraction<SelectorRodModule> {
    private float rawPosition;
    private int position;

    @Override
    public void start() {
        this.position = module.getPosition();
        this.rawPosition = this.position;
        context.setCrosshairVisibility(false);
    }

    @Override
    public boolean activeMouseMove(double xDelta, double yDelta) {
        int previous = this.position;
        // 90 units of horizontal motion move one position, and the raw value is wrapped into 0..8
        // before rounding.
        this.rawPosition += (float) xDelta / 90.0f;
        while (this.rawPosition < 0.0f) {
            this.rawPosition += 8.0f;
        }
        while (this.rawPosition >= 8.0f) {
            this.rawPosition -= 8.0f;
        }
        // Rounding can give 8 for raw values from 7.5 up, which wrapPosition receives as is.
        this.position = SelectorRodModule.wrapPosition(Math.round(this.rawPosition));
        if (this.position != previous) {
            module.previewPosition(this.position);
            update(this.position);
        }
        return true;
    }

    @Override
    public void renderGui(GuiGraphics graphics, float partialTick) {
        graphics.drawCenteredString(Minecraft.getInstance().font, Integer.toString(this.position + 1), graphics.guiWidth() / 2, graphics.guiHeight() / 2 + 14, 0xAAFFFFFF);
    }
}
