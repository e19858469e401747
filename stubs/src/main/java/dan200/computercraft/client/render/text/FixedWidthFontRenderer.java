// Stand-in for ComputerCraft's FixedWidthFontRenderer, written from this mod's callers: it emits one quad for the
// terminal background and one per visible character (6 x 9 units each) into the given vertex consumer.
package dan200.computercraft.client.render.text;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dan200.computercraft.core.terminal.Terminal;

import org.joml.Matrix4f;

public final class FixedWidthFontRenderer {
    public static final int FONT_WIDTH = 6;
    public static final int FONT_HEIGHT = 9;
    private static final int FULL_BRIGHT = 0xF000F0;

    private FixedWidthFontRenderer() {
    }

    /** Keeps a copy of the pose's matrix as it is now, with the consumer the quads go to. */
    public static QuadEmitter toVertexConsumer(PoseStack poseStack, VertexConsumer consumer) {
        return new QuadEmitter(new Matrix4f(poseStack.last().pose()), consumer);
    }

    public static void drawEmptyTerminal(QuadEmitter emitter, float x, float y, float width, float height) {
        quad(emitter, x, y, x + width, y + height, 0xFF111111, 0.0F, 0.0F, 0.0F, 0.0F);
    }

    /** Characters sit in a 16 x 16 glyph sheet by their code; spaces draw nothing. */
    public static void drawTerminalForeground(QuadEmitter emitter, float x, float y, Terminal terminal) {
        for (int row = 0; row < terminal.getHeight(); row++) {
            String line = terminal.getLine(row);
            for (int column = 0; column < line.length(); column++) {
                char character = line.charAt(column);
                if (character == ' ') {
                    continue;
                }
                float left = x + column * FONT_WIDTH;
                float top = y + row * FONT_HEIGHT;
                float u = (character & 15) / 16.0F;
                float v = ((character >> 4) & 15) / 16.0F;
                quad(emitter, left, top, left + FONT_WIDTH, top + FONT_HEIGHT, 0xFFF0F0F0, u, v, u + 1 / 16.0F, v + 1 / 16.0F);
            }
        }
    }

    private static void quad(QuadEmitter emitter, float x1, float y1, float x2, float y2, int colour,
                             float u1, float v1, float u2, float v2) {
        vertex(emitter, x1, y1, colour, u1, v1);
        vertex(emitter, x1, y2, colour, u1, v2);
        vertex(emitter, x2, y2, colour, u2, v2);
        vertex(emitter, x2, y1, colour, u2, v1);
    }

    private static void vertex(QuadEmitter emitter, float x, float y, int colour, float u, float v) {
        emitter.consumer().addVertex(emitter.poseMatrix(), x, y, 0.0F);
        emitter.consumer().setColor(colour);
        emitter.consumer().setUv(u, v);
        emitter.consumer().setLight(FULL_BRIGHT);
    }

    public record QuadEmitter(Matrix4f poseMatrix, VertexConsumer consumer) {
    }
}
