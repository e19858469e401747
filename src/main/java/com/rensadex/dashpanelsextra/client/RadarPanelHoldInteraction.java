/*
 * Handles a held click on a radar panel module: dragging sets brightness in steps 1 to 15, and a
 * release with no drag toggles power. Each change writes [power level, brightness] to the module
 * with setNum and passes the same pair to update, with power level 15 when on and 0 when off. On
 * release a status overlay is shown, and renderGui draws the same text every frame while the hold
 * lasts.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.module.RadarPanelModule;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public final class RadarPanelHoldInteraction extends LegacyModuleHoldInteraction<RadarPanelModule> {
    private static final float DRAG_SENSITIVITY = 420.0f;
    /**
     * Total travel, summed as |dx| + |dy|, that must be reached before a hold counts as a drag
     * rather than a click.
     */
    private static final float DRAG_THRESHOLD = 0.75f;

    private float brightness;
    private float motion;
    private boolean dragged;
    private boolean powered;
    private int lastStep;

    @Override
    public void start() {
        // Maps stored brightness 1..15 onto 0..1; brightness 8 gives 0.5.
        this.brightness = (module.getBrightness() - 1) / 14.0f;
        this.lastStep = module.getBrightness();
        this.powered = module.isPowered();
        this.motion = 0.0f;
        this.dragged = false;
        context.setCrosshairVisibility(false);
    }

    @Override
    public boolean activeMouseMove(double xDelta, double yDelta) {
        this.motion += (float) (Math.abs(xDelta) + Math.abs(yDelta));
        if (this.motion < DRAG_THRESHOLD) {
            return true;
        }

        this.dragged = true;
        // Moving right or up brightens, and 420 units of net motion sweep the full range: from
        // 0.5, a move of +30 gives 0.571, which rounds to step 9.
        this.brightness = Mth.clamp(this.brightness + (((float) xDelta - (float) yDelta) / DRAG_SENSITIVITY), 0.0f, 1.0f);
        int step = 1 + Math.round(this.brightness * 14.0f);
        if (step != this.lastStep) {
            module.setNum(List.of(powered ? 15 : 0, step));
            update(powered ? 15 : 0, step);
            this.lastStep = step;
        }
        return true;
    }

    @Override
    public void release() {
        if (!this.dragged) {
            this.powered = !this.powered;
            module.setNum(List.of(this.powered ? 15 : 0, this.lastStep));
            update(this.powered ? 15 : 0, this.lastStep);
        }
        ModuleStatusOverlay.show(
                this.powered ? "RADAR ON" : "RADAR OFF",
                "BRIGHTNESS " + this.lastStep,
                this.powered ? 0xAA55FF55 : 0xAAFF5555,
                0xAAFFFFFF
        );
    }

    @Override
    public void renderGui(GuiGraphics graphics, float partialTick) {
        ModuleStatusOverlay.renderNow(
                graphics,
                Minecraft.getInstance().font,
                this.powered ? "RADAR ON" : "RADAR OFF",
                "BRIGHTNESS " + this.lastStep,
                this.powered ? 0xAA55FF55 : 0xAAFF5555,
                0xAAFFFFFF,
                1.0f
        );
    }
}
