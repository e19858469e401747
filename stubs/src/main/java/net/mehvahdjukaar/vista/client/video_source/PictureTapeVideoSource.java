// Stand-in for Vista's PictureTapeVideoSource (the picture a picture tape holds), written from this mod's callers.
package net.mehvahdjukaar.vista.client.video_source;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mehvahdjukaar.moonlight.api.util.math.Vec2i;
import net.mehvahdjukaar.vista.VistaMod;
import net.mehvahdjukaar.vista.client.textures.TvScreenVertexConsumers;
import net.mehvahdjukaar.vista.common.tv.IntAnimationState;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemStack;

public class PictureTapeVideoSource implements IVideoSource {
    private final ItemStack pictureTape;

    public PictureTapeVideoSource(ItemStack pictureTape) {
        this.pictureTape = pictureTape;
    }

    @Override
    public VertexConsumer getVideoFrameBuilder(float partialTick, MultiBufferSource buffer, boolean shouldUpdate, Vec2i screenSize,
                                               Vec2i pixelEffectResolution, int videoTick, boolean paused,
                                               IntAnimationState switchAnimation, IntAnimationState staticAnimation, boolean flip) {
        return TvScreenVertexConsumers.getFeedVC(buffer, "picture/" + pictureTape.get(VistaMod.PICTURE_TAPE_CONTENT.get()), pixelEffectResolution);
    }
}
