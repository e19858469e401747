// Stand-in for Vista's IVideoSource (what a TV screen shows), written from this mod's callers.
package net.mehvahdjukaar.vista.client.video_source;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mehvahdjukaar.moonlight.api.util.math.Vec2i;
import net.mehvahdjukaar.vista.common.tv.IntAnimationState;
import net.minecraft.client.renderer.MultiBufferSource;

public interface IVideoSource {
    /** The buffer the screen quad goes to, showing this source's current frame. */
    VertexConsumer getVideoFrameBuilder(float partialTick, MultiBufferSource buffer, boolean shouldUpdate, Vec2i screenSize,
                                        Vec2i pixelEffectResolution, int videoTick, boolean paused,
                                        IntAnimationState switchAnimation, IntAnimationState staticAnimation, boolean flip);
}
