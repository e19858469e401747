// Stand-in for Minecraft's Font, written from this mod's callers. A plain fixed metric: every
// character is 6 units wide, a line 9 high. Text drawn in the world is kept in {@link #drawn}
// (position after the pose) so a run can print it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;
    public final List<Drawn> drawn = new ArrayList<>();

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, Math.min(text.length(), maxWidth / CHAR_WIDTH));
        return text.substring(0, chars);
    }

    /** Returns the x just past the text, like the game. */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColor, int packedLight) {
        Vector3f at = pose.transformPosition(x, y, 0.0F, new Vector3f());
        drawn.add(new Drawn(text, at.x, at.y, at.z, color, packedLight));
        return (int) x + width(text);
    }

    public record Drawn(String text, float x, float y, float z, int color, int light) {
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }
}
