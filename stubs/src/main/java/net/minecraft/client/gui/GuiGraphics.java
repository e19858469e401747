// Stand-in for Minecraft's GuiGraphics, written from this mod's callers. Nothing is painted: each
// fill, outline, text, texture, sprite and tooltip is kept in {@link #drawn}, with its rectangle
// in GUI coordinates after the pose, so a run can print what a screen or overlay shows.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public class GuiGraphics {
    public final List<Drawn> drawn = new ArrayList<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void flush() {
        bufferSource.endBatch();
    }

    /** Clipping has no effect without pixels. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        record("fill", "", Math.min(minX, maxX), Math.min(minY, maxY), Math.abs(maxX - minX), Math.abs(maxY - minY), color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        record("outline", "", x, y, width, height, color);
    }

    /** Returns the x just past the text, like the game. */
    public int drawString(Font font, String text, int x, int y, int color) {
        record("text", text, x, y, font.width(text), font.lineHeight, color);
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        record("text", text, x - font.width(text) / 2, y, font.width(text), font.lineHeight, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        record("texture", texture.toString(), x, y, width, height, 0xFFFFFFFF);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        record("sprite", sprite.toString(), x, y, width, height, 0xFFFFFFFF);
    }

    /** Part of a sprite sheet: the uWidth x vHeight cell at (uPosition, vPosition), drawn at (x, y). */
    public void blitSprite(ResourceLocation sprite, int textureWidth, int textureHeight, int uPosition, int vPosition,
                           int x, int y, int uWidth, int vHeight) {
        record("sprite", sprite + "@" + uPosition + "," + vPosition, x, y, uWidth, vHeight, 0xFFFFFFFF);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        record("tooltip", text.getString(), mouseX + 12, mouseY - 12, font.width(text), font.lineHeight, 0xFFFFFFFF);
    }

    private void record(String kind, String what, int x, int y, int width, int height, int color) {
        Vector3f from = pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        Vector3f to = pose.last().pose().transformPosition(x + width, y + height, 0.0F, new Vector3f());
        drawn.add(new Drawn(kind, what, Math.round(from.x), Math.round(from.y),
                Math.round(to.x - from.x), Math.round(to.y - from.y), color));
    }

    /** One thing drawn: kind is fill, outline, text, texture, sprite or tooltip; what is its text or id. */
    public record Drawn(String kind, String what, int x, int y, int width, int height, int color) {
    }
}
