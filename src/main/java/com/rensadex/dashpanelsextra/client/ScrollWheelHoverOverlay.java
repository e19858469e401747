/*
 * Draws the selected scroll wheel's position as a text overlay when the player looks at a panel
 * with no screen open. It reads the module this player has selected on that panel and draws
 * nothing for any other module type.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.module.ScrollWheelModule;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public final class ScrollWheelHoverOverlay {
    private ScrollWheelHoverOverlay() {
    }

    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen != null || minecraft.level == null || minecraft.player == null || !(minecraft.hitResult instanceof BlockHitResult blockHit)) {
            return;
        }

        BlockEntity blockEntity = minecraft.level.getBlockEntity(blockHit.getBlockPos());
        if (!(blockEntity instanceof AbstractPanelBlockEntity panel)) {
            return;
        }

        // The player's selection is looked up by UUID in the panel's map of selected modules.
        Module selected = panel.getModule(panel.getSelectedModules().get(minecraft.player.getUUID()));
        if (!(selected instanceof ScrollWheelModule scrollWheel)) {
            return;
        }

        int stage = scrollWheel.getPosition();
        // Positive positions get an explicit sign: 3 shows "+3", 0 shows "0" and -2 shows "-2".
        String text = "%s%d".formatted(stage > 0 ? "+" : "", stage);
        ModuleStatusOverlay.renderNow(event.getGuiGraphics(), minecraft.font, text, "", 0xFFFFFFFF, 0xFFFFFFFF, 1.0f);
    }
}
