/*
 * Shows the live feed for a feed id and cassette item in a centered 4:3 box over a darkened
 * screen, with the title above it and a close hint below. VistaViewfinderFeedRenderer draws the
 * feed itself; this screen only sizes, frames and labels the box, and keeps the game running while
 * open.
 */
package com.rensadex.dashpanelsextra.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class ScreenModuleFeedScreen extends Screen {
    private final UUID feedId;
    private final ItemStack cassette;

    public ScreenModuleFeedScreen(UUID feedId, ItemStack cassette) {
        super(Component.translatable("item.dashpanelsextra.screen_module"));
        this.feedId = feedId;
        this.cassette = cassette;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xCC000000);
        // Fits the largest 4:3 box inside 320x240 and the screen margins: on a 480x270 screen,
        // width 320 gives height 240, which is over the 210 limit, so the height becomes 210 and
        // the width 280.
        int maxWidth = Math.min(this.width - 40, 320);
        int maxHeight = Math.min(this.height - 60, 240);
        int feedWidth = maxWidth;
        int feedHeight = Math.round(feedWidth * 3.0f / 4.0f);
        if (feedHeight > maxHeight) {
            feedHeight = maxHeight;
            feedWidth = Math.round(feedHeight * 4.0f / 3.0f);
        }
        int x = (this.width - feedWidth) / 2;
        int y = (this.height - feedHeight) / 2;
        // A 4-pixel dark border with a 2-pixel lighter inner frame around the feed.
        graphics.fill(x - 4, y - 4, x + feedWidth + 4, y + feedHeight + 4, 0xFF101010);
        graphics.fill(x - 2, y - 2, x + feedWidth + 2, y + feedHeight + 2, 0xFF404040);
        VistaViewfinderFeedRenderer.renderGui(this.feedId, this.cassette, graphics, partialTick, x, y, feedWidth, feedHeight);
        graphics.drawCenteredString(Minecraft.getInstance().font, this.title, this.width / 2, y - 18, 0xFFFFFFFF);
        graphics.drawCenteredString(Minecraft.getInstance().font, Component.literal("Esc to close"), this.width / 2, y + feedHeight + 10, 0xFFAAAAAA);
    }
}
