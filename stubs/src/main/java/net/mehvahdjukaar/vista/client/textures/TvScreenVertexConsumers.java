// Stand-in for Vista's TvScreenVertexConsumers, written from this mod's callers: picks the render type a TV screen's
// quad goes to. hasSfx() is a client mixin target (this mod turns the screen effects off with it).
package net.mehvahdjukaar.vista.client.textures;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mehvahdjukaar.moonlight.api.util.math.Vec2i;
import net.mehvahdjukaar.vista.common.tv.IntAnimationState;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public final class TvScreenVertexConsumers {
    private TvScreenVertexConsumers() {
    }

    /** Whether screens draw with Vista's CRT effects; on unless something turns it off. */
    public static boolean hasSfx() {
        return true;
    }

    /** The colour-bars test image a TV shows without a signal. */
    public static VertexConsumer getBarsVC(MultiBufferSource buffer, Vec2i pixelEffectResolution, IntAnimationState switchAnimation) {
        return getFeedVC(buffer, "bars", pixelEffectResolution);
    }

    /**
     * The buffer for one picture source, e.g. "vista:crt[bars,64x48]": "crt" with the screen
     * effects, "plain" without them.
     */
    public static VertexConsumer getFeedVC(MultiBufferSource buffer, String source, Vec2i pixelEffectResolution) {
        String effect = hasSfx() ? "crt" : "plain";
        return buffer.getBuffer(new RenderType("vista:" + effect + "[" + source + ","
                + pixelEffectResolution.x() + "x" + pixelEffectResolution.y() + "]"));
    }
}
