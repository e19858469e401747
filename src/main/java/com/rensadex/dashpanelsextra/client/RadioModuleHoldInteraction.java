/*
 * Handles a held click on a radio module: dragging tunes a frequency index from 0 to 200, and a
 * release with no drag toggles power. Changes write [frequency, power level] to the module with
 * setNum and pass the same pair to update, with power level 15 when on and 0 when off. The index
 * is shown as an FM frequency from 88.0 to 108.0, both in the overlay shown on release and in the
 * one drawn every frame while held.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.module.RadioModule;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public final class RadioModuleHoldInteraction extends LegacyModuleHoldInteraction<RadioModule> {
    private static final float DRAG_SENSITIVITY = 1100.0f;
    /**
     * Summed |dx| + |dy| travel needed before the hold counts as tuning rather than a power
     * toggle.
     */
    private static final float ROTATE_THRESHOLD = 0.18f;

    private float value;
    private float totalMotion;
    private int oldFrequency;
    private int frequency;
    private boolean powered;
    private boolean rotated;

    @Override
    public void start() {
        this.frequency = module.getFrequency();
        this.oldFrequency = this.frequency;
        // Normalizes the index to 0..1; frequency 100 gives 0.5.
        this.value = this.frequency / 200.0f;
        this.powered = module.isPowered();
        this.totalMotion = 0.0f;
        this.rotated = false;
        context.setCrosshairVisibility(false);
    }

    @Override
    public boolean activeMouseMove(double xDelta, double yDelta) {
        float motion = (float) (Math.abs(xDelta) + Math.abs(yDelta));
        this.totalMotion += motion;
        if (this.totalMotion < ROTATE_THRESHOLD) {
            return true;
        }
        this.rotated = true;
        // Moving right or up raises the value, and 1100 units of net motion sweep all 200 steps,
        // about 5.5 units per step.
        this.value = Mth.clamp(this.value + (((float) xDelta - (float) yDelta) / DRAG_SENSITIVITY), 0.0f, 1.0f);
        this.frequency = Math.round(this.value * 200.0f);
        if (this.oldFrequency != this.frequency) {
            module.setNum(List.of(this.frequency, powered ? 15 : 0));
            update(this.frequency, powered ? 15 : 0);
        }
        // Tracking the last index sent means only moves that change it reach the module.
        this.oldFrequency = this.frequency;
        return true;
    }

    @Override
    public void release() {
        if (!this.rotated) {
            this.powered = !this.powered;
            module.setNum(List.of(this.frequency, this.powered ? 15 : 0));
            update(this.frequency, this.powered ? 15 : 0);
        }
        ModuleStatusOverlay.show(
                "FREQ: " + frequencyDisplay(),
                this.powered ? "ON" : "OFF",
                0xAAFFFFFF,
                this.powered ? 0xAA55FF55 : 0xAAFF5555
        );
    }

    @Override
    public void stop() {
        this.oldFrequency = this.frequency;
    }

    @Override
    public void renderGui(GuiGraphics graphics, float partialTick) {
        ModuleStatusOverlay.renderNow(
                graphics,
                Minecraft.getInstance().font,
                "FREQ: " + frequencyDisplay(),
                this.powered ? "ON" : "OFF",
                0xAAFFFFFF,
                this.powered ? 0xAA55FF55 : 0xAAFF5555,
                1.0f
        );
    }

    private String frequencyDisplay() {
        // The index counts tenths above 88.0: index 15 gives 895, shown as 89.5 FM, and 200 gives
        // 108.0 FM.
        int tenths = 880 + Mth.clamp(this.frequency, 0, 200);
        return (tenths / 10) + "." + (tenths % 10) + " FM";
    }
}
