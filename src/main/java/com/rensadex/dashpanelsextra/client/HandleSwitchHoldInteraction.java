/*
 * Treats horizontal mouse drags on a held handle switch as a two-state toggle between signal 0 and
 * 15. start reads the module's active flag, activeMouseMove moves a float position and, when it
 * crosses the midpoint, writes the new signal to the module through setNum and then calls update.
 * renderGui draws an on or off overlay at the screen centre from the same signal.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.module.HandleSwitchModule;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class HandleSwitchHoldInteraction extends LegacyModuleHoldInteraction<HandleSwitchModule> {
    private static final ResourceLocation OFF_SPRITE = ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "module/handle_switch_off_overlay");
    private static final ResourceLocation ON_SPRITE = ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "module/handle_switch_on_overlay");
    private static final int FRAME_SIZE = 17;

    private float value;
    private int oldSignal;
    private int signal;

    @Override
    public void start() {
        // The switch is binary, so active maps to 15 and position 1, inactive to 0 and position 0.
        this.signal = this.module.isActive() ? 15 : 0;
        this.oldSignal = this.signal;
        this.value = this.signal / 15.0F;
        this.context.setCrosshairVisibility(false);
    }

    @Override
    public boolean activeMouseMove(double xDelta, double yDelta) {
        // Rightward drag raises value; from either end it takes 90 pixels to reach the 0.5
        // midpoint.
        this.value = Mth.clamp(this.value + (float)xDelta / 180.0F, 0.0F, 1.0F);
        // The 0.5 threshold snaps the position to one of the two signal values.
        this.signal = this.value >= 0.5F ? 15 : 0;

        if (this.oldSignal != this.signal) {
            // The new state is set on the module itself before update is called with the same
            // signal.
            this.module.setNum(List.of(this.signal));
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
        int x = graphics.guiWidth() / 2 - 9;
        int y = graphics.guiHeight() / 2 - 8;

        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.ONE_MINUS_DST_COLOR,
                GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO
        );
        // signal is 0 or 15 here, so the >= 8 test shows the on overlay exactly when the signal is
        // 15.
        graphics.blitSprite(this.signal >= 8 ? ON_SPRITE : OFF_SPRITE, x, y, FRAME_SIZE, FRAME_SIZE);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }
}
