// Stand-in for Vista's CassetteTapeVideoSource (a recorded tape), written from this mod's callers.
package net.mehvahdjukaar.vista.client.video_source;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mehvahdjukaar.moonlight.api.util.math.Vec2i;
import net.mehvahdjukaar.vista.client.textures.TvScreenVertexConsumers;
import net.mehvahdjukaar.vista.common.cassette.CassetteTape;
import net.mehvahdjukaar.vista.common.tv.IntAnimationState;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Holder;

public class CassetteTapeVideoSource implements IVideoSource {
    private final Holder<CassetteTape> tape;

    public CassetteTapeVideoSource(Holder<CassetteTape> tape) {
        this.tape = tape;
    }

    @Override
    public VertexConsumer getVideoFrameBuilder(float partialTick, MultiBufferSource buffer, boolean shouldUpdate, Vec2i screenSize,
                                               Vec2i pixelEffectResolution, int videoTick, boolean paused,
                                               IntAnimationState switchAnimation, IntAnimationState staticAnimation, boolean flip) {
        return TvScreenVertexConsumers.getFeedVC(buffer, "tape/" + tape.value().id(), pixelEffectResolution);
    }
}
