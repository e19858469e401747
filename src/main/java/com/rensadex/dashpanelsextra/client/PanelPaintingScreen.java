/*
 * Opens a pixel-painting editor for the panel at one block position: a grid 16 cells wide and up
 * to 16 rows tall, each cell 9 GUI pixels square, drawn over a top-down render of the panel.
 * Left-button strokes set cells and right-button strokes clear them. Each changed cell is written
 * to the client's drawing data, when the block entity exposes one, and also sent to the server as
 * a pixel packet. init fixes the row count and canvas origin that render and paint both rely on,
 * and the Clear button resets every cell the same way.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.drawing.PanelDrawingAccess;
import com.rensadex.dashpanelsextra.drawing.PanelDrawingData;
import com.rensadex.dashpanelsextra.drawing.PanelDrawingRenderer;
import com.rensadex.dashpanelsextra.network.PanelDrawingPixelPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.content.panel.ceiling.CeilingPanelBlockEntity;
import moth.boxxed.panels.content.panel.normal.PanelBlockEntity;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PanelPaintingScreen extends Screen {
    /**
     * Side of one grid cell in GUI pixels; the fixed canvas width of 144 used throughout is 16
     * cells times this.
     */
    private static final int PIXEL_SIZE = 9;

    private final BlockPos panelPos;
    private int canvasX;
    private int canvasY;
    /**
     * Column and row of the last cell painted in the current stroke, or -1 when there is none, so
     * dragging within one cell sends no repeat packets.
     */
    private int lastX = -1;
    private int lastY = -1;
    /**
     * Mouse button driving the current stroke: 0 paints, 1 erases, and -1 means no stroke is
     * active.
     */
    private int activeButton = -1;
    /**
     * Visible row count, 12 until init reads the panel; rows at or past this index are neither
     * shown nor painted.
     */
    private int canvasRows = 12;

    public PanelPaintingScreen(BlockPos panelPos) {
        super(Component.translatable("gui.dashpanelsextra.panel_painting"));
        this.panelPos = panelPos.immutable();
    }

    @Override
    protected void init() {
        this.canvasRows = panelRows();
        // Centers the canvas; a 400x240 screen with 12 rows gives the origin (128, 66).
        this.canvasX = (this.width - 144) / 2;
        this.canvasY = (this.height - this.canvasRows * PIXEL_SIZE) / 2;
        // Clear sits above the canvas, flush with its right edge, 42x20 with its top 27 pixels
        // above the canvas.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.dashpanelsextra.panel_painting.clear"), button -> clearCanvas())
                .bounds(this.canvasX + 144 - 42, this.canvasY - 27, 42, 20)
                .build());
    }

    /**
     * Looks the block entity up again on every call and returns null when there is no level or no
     * drawing, so callers must check.
     */
    private PanelDrawingData drawing() {
        if (this.minecraft == null || this.minecraft.level == null) {
            return null;
        }
        BlockEntity entity = this.minecraft.level.getBlockEntity(this.panelPos);
        return entity instanceof PanelDrawingAccess access ? access.dashpanelsextra$getDrawing() : null;
    }

    private int panelRows() {
        if (this.minecraft == null || this.minecraft.level == null) {
            return 12;
        }
        BlockEntity entity = this.minecraft.level.getBlockEntity(this.panelPos);
        if (entity instanceof AbstractPanelBlockEntity panel) {
            // The content area's y is the row count, clamped to 1..16, so a height of 20 gives 16
            // and a height of 0 gives 1.
            return Math.max(1, Math.min(16, panel.getContentArea().y));
        }
        return 12;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int w = 144;
        int h = this.canvasRows * PIXEL_SIZE;

        // Nested frames: a dark 7-pixel border, then a lighter 5-pixel one, which leaves a 2-pixel
        // dark rim.
        graphics.fill(this.canvasX - 7, this.canvasY - 7, this.canvasX + w + 7, this.canvasY + h + 7, 0xFF111315);
        graphics.fill(this.canvasX - 5, this.canvasY - 5, this.canvasX + w + 5, this.canvasY + h + 5, 0xFF45494E);

        BlockEntity panelEntity = this.minecraft != null && this.minecraft.level != null
                ? this.minecraft.level.getBlockEntity(this.panelPos)
                : null;
        if (panelEntity instanceof AbstractPanelBlockEntity panel) {
            graphics.enableScissor(this.canvasX, this.canvasY, this.canvasX + w, this.canvasY + h);
            // The panel is rendered as a 144x144 square and shifted per panel type, then the
            // scissor crops it to the canvas rows; other panel types get no shift.
            float backgroundOffsetY = panel instanceof PanelBlockEntity ? -36 : panel instanceof CeilingPanelBlockEntity ? 4.5F : 0.0F;
            graphics.pose().pushPose();
            graphics.pose().translate(0.0F, backgroundOffsetY, 0.0F);
            PanelOverviewScreen.renderPanelTopDown(graphics, panel, this.canvasX, this.canvasY, 144, 144, partialTick, false);
            graphics.pose().popPose();
            graphics.disableScissor();
            // Depth testing stays off after the panel render, so the overlays that follow are
            // drawn without it.
            RenderSystem.disableDepthTest();
        } else {
            // With no panel entity at the position, a flat brown fill is drawn instead.
            graphics.fill(this.canvasX, this.canvasY, this.canvasX + w, this.canvasY + h, 0xFF76532E);
        }

        RenderSystem.enableBlend();
        graphics.pose().pushPose();
        // The drawing, grid and hover marker are moved 1000 units forward in z so they draw over
        // the panel render.
        graphics.pose().translate(0.0F, 0.0F, 1000.0F);
        PanelDrawingData drawing = drawing();
        if (drawing != null) {
            PanelDrawingRenderer.renderGui(drawing, graphics, new Rect2i(this.canvasX, this.canvasY, w, h), this.canvasRows);
        }

        // 17 vertical lines bound 16 columns and canvasRows + 1 horizontal lines bound the rows,
        // each 1 pixel wide and faintly translucent.
        for (int x = 0; x <= 16; x++) {
            graphics.fill(this.canvasX + x * PIXEL_SIZE, this.canvasY, this.canvasX + x * PIXEL_SIZE + 1, this.canvasY + h, 0x33D0D0D0);
        }
        for (int y = 0; y <= this.canvasRows; y++) {
            graphics.fill(this.canvasX, this.canvasY + y * PIXEL_SIZE, this.canvasX + w, this.canvasY + y * PIXEL_SIZE + 1, 0x33D0D0D0);
        }

        // floorDiv keeps positions left of or above the canvas negative: 4 pixels left gives
        // floorDiv(-4, 9) = -1, where plain division gives 0 and would highlight column 0.
        int px = Math.floorDiv(mouseX - this.canvasX, PIXEL_SIZE);
        int py = Math.floorDiv(mouseY - this.canvasY, PIXEL_SIZE);
        if (PanelDrawingData.inside(px, py) && py < this.canvasRows) {
            PanelDrawingRenderer.renderGuiPreview(graphics, new Rect2i(this.canvasX, this.canvasY, w, h), px, py, this.activeButton == 1, this.canvasRows);
            // The outline turns red while a right-button erase stroke is held.
            graphics.renderOutline(this.canvasX + px * PIXEL_SIZE, this.canvasY + py * PIXEL_SIZE, PIXEL_SIZE, PIXEL_SIZE, this.activeButton == 1 ? 0xFFFF7777 : 0xFFFFFFFF);
        }
        graphics.pose().popPose();
        RenderSystem.disableBlend();

        graphics.drawCenteredString(this.font, this.title, this.width / 2, this.canvasY - 20, 0xFFFFFFFF);
        graphics.drawCenteredString(this.font, Component.translatable("gui.dashpanelsextra.panel_painting.help"), this.width / 2, this.canvasY + h + 10, 0xFFBFC3C8);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Left empty, so nothing is drawn behind the canvas frame.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click on a widget (the Clear button) goes to it. Otherwise only the left button
        // (paint) and the right button (erase) start a stroke.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (button != 0 && button != 1) {
            return false;
        }
        // Resetting the last cell lets the first cell of a new stroke paint even if it matches the
        // previous stroke's last cell.
        this.activeButton = button;
        this.lastX = this.lastY = -1;
        paint(mouseX, mouseY, button == 0);
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags paint only while a stroke begun on the canvas is active; otherwise they go to the
        // widgets.
        if (this.activeButton != 0 && this.activeButton != 1) {
            return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
        paint(mouseX, mouseY, this.activeButton == 0);
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any release ends the stroke, whatever button it was.
        this.activeButton = -1;
        this.lastX = this.lastY = -1;
        return true;
    }

    private void paint(double mouseX, double mouseY, boolean value) {
        int x = Math.floorDiv((int) mouseX - this.canvasX, PIXEL_SIZE);
        int y = Math.floorDiv((int) mouseY - this.canvasY, PIXEL_SIZE);
        // Skips cells outside the grid, rows past canvasRows and the cell just painted, so a drag
        // sends one packet per cell entered.
        if (!PanelDrawingData.inside(x, y) || y >= this.canvasRows || (x == this.lastX && y == this.lastY)) return;
        this.lastX = x;
        this.lastY = y;
        PanelDrawingData drawing = drawing();
        if (drawing != null) {
            // The change is applied locally as well as sent, so the next render already shows it.
            drawing.set(x, y, value);
        }
        PacketDistributor.sendToServer(new PanelDrawingPixelPacket(this.panelPos, x, y, value));
    }

    private void clearCanvas() {
        PanelDrawingData drawing = drawing();
        // Clears the whole 16x16 grid, rows past canvasRows included, sending one packet per cell.
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                if (drawing != null) {
                    drawing.set(x, y, false);
                }
                PacketDistributor.sendToServer(new PanelDrawingPixelPacket(this.panelPos, x, y, false));
            }
        }
    }
}
