/*
 * Tests panel drawing end to end. Clicks and drags on PanelPaintingScreen, or
 * PanelDrawingPixelPacket sent directly, change pixels that the server keeps in the panel's saved
 * tag. serverPixel reads those pixels back from that tag through PanelDrawingData. A client whose
 * block entity is rebuilt from server data then draws one textured quad per painted pixel.
 */
package com.rensadex.dashpanelsextra.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.rensadex.dashpanelsextra.TestGame;
import com.rensadex.dashpanelsextra.client.PanelPaintingScreen;
import com.rensadex.dashpanelsextra.network.PanelDrawingPixelPacket;

import moth.boxxed.panels.api.panel.AbstractPanelRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The panel drawing: painted on the painting screen, kept by the server in the panel's tag, drawn by the panel renderer. */
class PanelDrawingTest {
    /** Where PanelPaintingScreen puts its 16 x 12 canvas of 9-pixel cells on the 480 x 270 GUI. */
    private static final int CANVAS_X = (480 - 144) / 2;
    /**
     * With 9-pixel cells the canvas is 144 by 108, so it starts at x 168 and y 81.
     */
    private static final int CANVAS_Y = (270 - 12 * 9) / 2;

    @AfterEach
    void close() {
        Minecraft.getInstance().setScreen(null);
    }

    // Job 31.
    @Test
    void paintingScreenPaintsErasesAndClearsOnTheServer() {
        BlockPos panel = TestGame.newPanel();
        // The player stands just above the panel, close enough to paint.
        Game.movePlayer(panel.getX() + 0.5, panel.getY() + 1, panel.getZ() + 0.5, 0.0F, 90.0F);
        Minecraft.getInstance().setScreen(new PanelPaintingScreen(panel));
        PanelPaintingScreen screen = (PanelPaintingScreen) Minecraft.getInstance().screen;

        screen.mouseClicked(cellX(3), cellY(2), 0);
        // A drag with button 0 from cell 3 to cell 4 paints both cells.
        screen.mouseDragged(cellX(4), cellY(2), 0, 9, 0);
        screen.mouseReleased(cellX(4), cellY(2), 0);
        // cellY(12) = 81 + 108 + 4 = 193, below the canvas.
        screen.mouseClicked(cellX(5), cellY(12), 0);
        assertTrue(serverPixel(panel, 3, 2) && serverPixel(panel, 4, 2));
        assertFalse(serverPixel(panel, 5, 12), "row 12 is past the panel's 12 rows");

        // Button 1 erases a painted cell.
        screen.mouseClicked(cellX(3), cellY(2), 1);
        assertFalse(serverPixel(panel, 3, 2));

        // The Clear button sits right-aligned 27 pixels above the canvas.
        screen.mouseClicked(CANVAS_X + 144 - 20, CANVAS_Y - 20, 0);
        // The Clear click at (292, 61) wiped the pixel that was still painted.
        assertFalse(serverPixel(panel, 4, 2));
    }

    // Job 31.
    @Test
    void serverDrawingReachesANewClientAndIsDrawnOnItsCells() {
        BlockPos panel = TestGame.newPanel();
        Game.movePlayer(panel.getX() + 0.5, panel.getY() + 1, panel.getZ() + 0.5, 0.0F, 90.0F);
        PacketDistributor.sendToServer(new PanelDrawingPixelPacket(panel, 3, 2, true));
        // 15,11 is the last cell of the 16 by 12 grid.
        PacketDistributor.sendToServer(new PanelDrawingPixelPacket(panel, 15, 11, true));
        Game.movePlayer(panel.getX() + 20, panel.getY(), panel.getZ(), 0.0F, 0.0F);
        PacketDistributor.sendToServer(new PanelDrawingPixelPacket(panel, 0, 0, true));
        // At 20 blocks away the packet is ignored.
        assertFalse(serverPixel(panel, 0, 0), "a player over 8 blocks away can't paint");

        Game.clientLevel().removeBlockEntity(panel);
        // Removing the client block entity and re-syncing builds the client panel from the
        // server's data alone.
        Game.syncToClient(Game.serverLevel(), panel);
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        new AbstractPanelRenderer<>().render(TestGame.clientPanel(panel), 0.0F, new PoseStack(), buffers, 0xF000F0, 0);

        BufferBuilder quads = buffers.pending.get(RenderType.entityCutout(
            ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "textures/drawing/black_drawing.png")));
        // Eight vertices form two quads, one for each of the two pixels painted in range.
        assertEquals(8, quads.vertices.size());
        // Pixel (3, 2) covers content cell (3, 2), which begins 4/16 into the block on a 12-row panel.
        BufferBuilder.Vertex corner = quads.vertices.get(0);
        assertEquals(3 / 16.0F, corner.x, 1e-5F);
        // 0.753 is 0.003 above the y 0.75 that TestGame.use clicks as the panel surface.
        assertEquals(0.753F, corner.y, 1e-5F);
        assertEquals((4 + 2) / 16.0F, corner.z, 1e-5F);
    }

    private static double cellX(int x) {
        // The +4 puts the point inside the cell; for example cellX(3) = 168 + 27 + 4 = 199.
        return CANVAS_X + x * 9 + 4;
    }

    private static double cellY(int y) {
        return CANVAS_Y + y * 9 + 4;
    }

    /** The pixel as the server panel's saved tag holds it. */
    private static boolean serverPixel(BlockPos panel, int x, int y) {
        PanelDrawingData saved = new PanelDrawingData();
        // The pixels are read back from the server block entity's saved tag, so the result does
        // not depend on client state.
        saved.load(TestGame.panel(panel).saveWithoutMetadata(Game.serverLevel().registryAccess()));
        return saved.get(x, y);
    }
}
