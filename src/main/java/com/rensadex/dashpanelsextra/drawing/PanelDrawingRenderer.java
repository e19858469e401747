/*
 * Draws a PanelDrawingData either flat into a GUI rectangle or as textured quads on a panel
 * surface in world space. Both paths walk the grid row by row for a chosen number of rows and draw
 * only set pixels; the overloads without rows use the full height. The GUI path uses solid fills,
 * plus a translucent single-cell preview. renderPanel passes each set pixel to drawPixel, which
 * builds one quad through four calls to vertex.
 */
package com.rensadex.dashpanelsextra.drawing;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class PanelDrawingRenderer {
    private static final ResourceLocation BLACK_DRAWING_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "dashpanelsextra",
        "textures/drawing/black_drawing.png"
    );

    private static final float TEXTURE_PIXELS = 16.0F;
    private static final float PANEL_PIXEL = 1.0F / TEXTURE_PIXELS;

    /**
     * Works out to 0.25 panel units, i.e. four panel pixels, used to shift shortened drawings
     * forward along z.
     */
    private static final float DRAWING_FORWARD_OFFSET = TEXTURE_PIXELS / 64.0F;
    /**
     * Height of every quad above the panel's surface plane, so the drawing sits just above it.
     */
    private static final float DRAWING_SURFACE_OFFSET = 0.003F;

    private PanelDrawingRenderer() {
    }

    public static void renderGui(
        PanelDrawingData drawing,
        GuiGraphics graphics,
        Rect2i area,
        int rows
    ) {
        int color = 0xFF141414;
        // Cell size uses integer division with a floor of 1; e.g. a 40-pixel-wide area gives
        // 2-pixel cells covering 32 pixels, so the extra 8 on the right stay empty.
        int pixelWidth = Math.max(1, area.getWidth() / PanelDrawingData.WIDTH);
        int pixelHeight = Math.max(1, area.getHeight() / rows);

        // rows may be less than HEIGHT to show only the top part; for rows beyond HEIGHT, get
        // returns false, so nothing is drawn.
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < PanelDrawingData.WIDTH; x++) {
                if (drawing.get(x, y)) {
                    int x0 = area.getX() + x * pixelWidth;
                    int y0 = area.getY() + y * pixelHeight;
                    graphics.fill(x0, y0, x0 + pixelWidth, y0 + pixelHeight, color);
                }
            }
        }
    }

    public static void renderGui(PanelDrawingData drawing, GuiGraphics graphics, Rect2i area) {
        renderGui(drawing, graphics, area, PanelDrawingData.HEIGHT);
    }

    public static void renderGuiPreview(
        GuiGraphics graphics,
        Rect2i area,
        int x,
        int y,
        boolean erasing,
        int rows
    ) {
        // Skips coordinates off the grid, so a cursor outside the drawing draws no preview.
        if (!PanelDrawingData.inside(x, y)) {
            return;
        }

        int pixelWidth = Math.max(1, area.getWidth() / PanelDrawingData.WIDTH);
        int pixelHeight = Math.max(1, area.getHeight() / rows);
        int x0 = area.getX() + x * pixelWidth;
        int y0 = area.getY() + y * pixelHeight;
        // Alpha 0x66 makes the preview translucent: white when erasing, the drawing's dark colour
        // when painting.
        int color = erasing ? 0x66FFFFFF : 0x66141414;
        graphics.fill(x0, y0, x0 + pixelWidth, y0 + pixelHeight, color);
    }

    public static void renderGuiPreview(GuiGraphics graphics, Rect2i area, int x, int y, boolean erasing) {
        renderGuiPreview(graphics, area, x, y, erasing, PanelDrawingData.HEIGHT);
    }

    public static void renderPanel(
        PanelDrawingData drawing,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        int packedLight,
        int rows
    ) {
        // All pixels share one cutout buffer bound to the black drawing texture, and one matrix
        // taken from the current pose.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutout(BLACK_DRAWING_TEXTURE));
        Matrix4f matrix = poseStack.last().pose();

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < PanelDrawingData.WIDTH; x++) {
                if (drawing.get(x, y)) {
                    drawPixel(matrix, consumer, x, y, packedLight, rows);
                }
            }
        }
    }

    private static void drawPixel(
        Matrix4f matrix,
        VertexConsumer consumer,
        int x,
        int y,
        int packedLight,
        int rows
    ) {
        float x0 = x * PANEL_PIXEL;
        float x1 = (x + 1) * PANEL_PIXEL;
        // Full-height drawings start at z 0; shorter ones start DRAWING_FORWARD_OFFSET further
        // along.
        float surfaceStart = rows >= PanelDrawingData.HEIGHT ? 0.0F : DRAWING_FORWARD_OFFSET;
        float surfaceLength = rows * PANEL_PIXEL;
        // Each row spans one panel pixel in z, because surfaceLength / rows equals PANEL_PIXEL;
        // e.g. rows 12 and y 2 give z from 0.25 + 0.125 = 0.375 to 0.4375.
        float z0 = surfaceStart + y * surfaceLength / rows;
        float z1 = surfaceStart + (y + 1) * surfaceLength / rows;

        float py = DRAWING_SURFACE_OFFSET;
        float u0 = x / TEXTURE_PIXELS;
        float u1 = (x + 1) / TEXTURE_PIXELS;
        // v starts four texel rows down, e.g. y 0 samples from 4/16 to 5/16.
        float v0 = (4.0F + y) / TEXTURE_PIXELS;
        float v1 = (4.0F + y + 1.0F) / TEXTURE_PIXELS;

        // Corners go (x0,z0), (x0,z1), (x1,z1), (x1,z0), forming one quad at height py.
        vertex(matrix, consumer, x0, py, z0, u0, v0, packedLight);
        vertex(matrix, consumer, x0, py, z1, u0, v1, packedLight);
        vertex(matrix, consumer, x1, py, z1, u1, v1, packedLight);
        vertex(matrix, consumer, x1, py, z0, u1, v0, packedLight);
    }

    private static void vertex(
        Matrix4f matrix,
        VertexConsumer consumer,
        float x,
        float y,
        float z,
        float u,
        float v,
        int packedLight
    ) {
        // White vertex colour keeps the texture's own colour; each vertex also gets no overlay
        // tint, the given light and an upward normal.
        consumer
            .addVertex(matrix, x, y, z)
            .setColor(255, 255, 255, 255)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(packedLight)
            .setNormal(0.0F, 1.0F, 0.0F);
    }
}
