/*
 * Lets a held key lock be turned by dragging right or up, toggling its signal between 0 and 15.
 * start reads the module's active flag and clears a change flag, activeMouseMove writes each
 * crossing of the midpoint to the module and calls update, and release or stop resend the final
 * signal only if the drag toggled it. renderGui draws an on or off key overlay at the screen
 * centre.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.module.KeyLockModule;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class KeyLockHoldInteraction extends LegacyModuleHoldInteraction<KeyLockModule> {
    private static final ResourceLocation OFF_SPRITE = ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "module/module_key_off");
    private static final ResourceLocation ON_SPRITE = ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "module/module_key_on");
    private static final int FRAME_SIZE = 16;

    private float value;
    private int oldSignal;
    private int signal;
    private boolean changedDuringDrag;

    @Override
    public void start() {
        this.signal = this.module.isActive() ? 15 : 0;
        this.oldSignal = this.signal;
        this.value = this.signal / 15.0F;
        // Cleared on every start so a toggle from an earlier hold is not resent by this one.
        this.changedDuringDrag = false;
        this.context.setCrosshairVisibility(false);
    }

    @Override
    public boolean activeMouseMove(double dx, double dy) {
        // Right and up both turn the key; moving diagonally up-right adds both, e.g. dx 45 and dy
        // -45 give 90 / 180 = 0.5, a full half-turn.
        this.value = Mth.clamp(this.value + ((float)dx - (float)dy) / 180.0F, 0.0F, 1.0F);
        this.signal = this.value >= 0.5F ? 15 : 0;

        if (this.oldSignal != this.signal) {
            this.module.setNum(List.of(this.signal));
            this.update(this.signal);
            // Marks that this hold toggled the key, which makes release and stop resend the final
            // state.
            this.changedDuringDrag = true;
        }

        this.oldSignal = this.signal;
        return true;
    }

    @Override
    public void release() {
        // A hold that never crossed the midpoint sends nothing on release.
        if (this.changedDuringDrag) {
            this.module.setNum(List.of(this.signal));
            this.update(this.signal);
            this.oldSignal = this.signal;
        }
    }

    @Override
    public void stop() {
        // Same resend as release, for when the hold ends by stopping instead.
        if (this.changedDuringDrag) {
            this.module.setNum(List.of(this.signal));
            this.update(this.signal);
            this.oldSignal = this.signal;
        }
    }

    @Override
    public void renderGui(GuiGraphics graphics, float partialTick) {
        int x = graphics.guiWidth() / 2 - 8;
        int y = graphics.guiHeight() / 2 - 8;
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.ONE_MINUS_DST_COLOR,
                GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO
        );
        // With a 0 or 15 signal, >= 8 picks the on overlay only at 15; the 16-pixel sprite is
        // centred by the -8 offsets.
        graphics.blitSprite(this.signal >= 8 ? ON_SPRITE : OFF_SPRITE, x, y, FRAME_SIZE, FRAME_SIZE);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }
}
