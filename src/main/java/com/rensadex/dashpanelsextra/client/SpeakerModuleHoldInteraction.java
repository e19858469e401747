/*
 * Lets the player drag the mouse to set the speaker's volume from 0 to 100 while holding, or tap
 * without dragging to step its mode through five values, going backward with sneak held. start
 * copies the module's volume and mode into local state, and activeMouseMove and release change
 * that state and push it with setNum and update. Both release and renderGui show the same volume
 * and mode lines.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.module.SpeakerModule;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public final class SpeakerModuleHoldInteraction extends LegacyModuleHoldInteraction<SpeakerModule> {
    private static final float DRAG_SENSITIVITY = 320.0f;
    /**
     * Summed absolute mouse movement below this counts as a tap, so small jitter never changes the
     * volume and the release still cycles the mode.
     */
    private static final float ROTATE_THRESHOLD = 0.18f;
    private int volume;
    private int mode;
    private float value;
    private float totalMotion;
    private boolean rotated;

    public void start() {
        volume = module.getVolume();
        mode = module.getMode();
        // Volume as a fraction of full, e.g. 45 becomes 0.45, so drag deltas can be added
        // smoothly.
        value = volume / 100.0f;
        totalMotion = 0.0f;
        rotated = false;
        context.setCrosshairVisibility(false);
    }

    public boolean activeMouseMove(double xd, double yd) {
        float movement = (float) (Math.abs(xd) + Math.abs(yd));
        totalMotion += movement;
        if (totalMotion < ROTATE_THRESHOLD) {
            return true;
        }

        rotated = true;
        // xd raises and yd lowers the level, and 320 units of drag sweep the whole range: xd = 32
        // with yd = 0 adds 0.1, or ten percent.
        value = Mth.clamp(value + (((float) xd - (float) yd) / DRAG_SENSITIVITY), 0.0f, 1.0f);
        int newVolume = Mth.clamp(Math.round(value * 100.0f), 0, 100);
        // Many small moves round to the same percentage, so the module is only written when the
        // whole-number volume actually changes.
        if (newVolume != volume) {
            volume = newVolume;
            module.setNum(List.of(volume, mode));
            update(volume, mode);
        }
        return true;
    }

    @Override
    public void release() {
        if (!rotated) {
            // floorMod keeps the mode within 0..4 when stepping backward, e.g. floorMod(0 - 1, 5)
            // = 4.
            mode = Math.floorMod(mode + (player.isShiftKeyDown() ? -1 : 1), 5);
            module.setNum(List.of(volume, mode));
            update(volume, mode);
        }
        ModuleStatusOverlay.show(
                "VOL: " + volume + '%',
                "MODE: " + SpeakerModule.modeName(mode),
                0xAAFFFFFF,
                0xAA55FFFF
        );
    }

    public void renderGui(GuiGraphics graphics, float partialTick) {
        ModuleStatusOverlay.renderNow(
                graphics,
                Minecraft.getInstance().font,
                "VOL: " + volume + '%',
                "MODE: " + SpeakerModule.modeName(mode),
                0xAAFFFFFF,
                0xAA55FFFF,
                1.0f
        );
    }
}
