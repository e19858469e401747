// Stand-in for Vista's BroadcastVideoSource (the live feed a viewfinder broadcasts under its id), written from this mod's callers.
package net.mehvahdjukaar.vista.client.video_source;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.mehvahdjukaar.moonlight.api.util.math.Vec2i;
import net.mehvahdjukaar.vista.client.textures.TvScreenVertexConsumers;
import net.mehvahdjukaar.vista.common.tv.IntAnimationState;
import net.minecraft.client.renderer.MultiBufferSource;

public class BroadcastVideoSource implements IVideoSource {
    private final UUID feedId;

    public BroadcastVideoSource(UUID feedId) {
        this.feedId = feedId;
    }

    @Override
    public VertexConsumer getVideoFrameBuilder(float partialTick, MultiBufferSource buffer, boolean shouldUpdate, Vec2i screenSize,
                                               Vec2i pixelEffectResolution, int videoTick, boolean paused,
                                               IntAnimationState switchAnimation, IntAnimationState staticAnimation, boolean flip) {
        return TvScreenVertexConsumers.getFeedVC(buffer, "broadcast/" + feedId, pixelEffectResolution);
    }
}
