/*
 * Draws a Vista video feed onto a flat quad, in the world or in a GUI. videoSource picks a picture
 * tape, a cassette-tape component or a broadcast feed id, and videoFrameConsumer asks that source
 * for a vertex consumer, falling back to Vista's bars consumer when none applies. The quad
 * vertices are then written at full brightness. The powered overload also runs a per-key switch
 * animation kept in a static map and advanced by level game time.
 */
package com.rensadex.dashpanelsextra.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mehvahdjukaar.moonlight.api.util.math.Vec2i;
import net.mehvahdjukaar.vista.VistaMod;
import net.mehvahdjukaar.vista.client.textures.TvScreenVertexConsumers;
import net.mehvahdjukaar.vista.client.video_source.BroadcastVideoSource;
import net.mehvahdjukaar.vista.client.video_source.CassetteTapeVideoSource;
import net.mehvahdjukaar.vista.client.video_source.IVideoSource;
import net.mehvahdjukaar.vista.client.video_source.PictureTapeVideoSource;
import net.mehvahdjukaar.vista.common.picture_tape.PictureTapeItem;
import net.mehvahdjukaar.vista.common.tv.IntAnimationState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector3f;

@OnlyIn(Dist.CLIENT)
public final class VistaViewfinderFeedRenderer {
    private static final Vec2i SCREEN_SIZE = new Vec2i(64, 48);
    private static final Vec2i PIXEL_EFFECT_RESOLUTION = new Vec2i(64, 48);
    /**
     * Default quad bounds used by the shorter render overload.
     */
    private static final float X0 = 0.359375f;
    private static final float X1 = 0.640625f;
    private static final float Z0 = 0.375f;
    private static final float Z1 = 0.56875f;
    private static final float SCREEN_Y = 0.06625f;
    private static final int TV_TURN_ON_TICKS = 3;
    private static final int TV_TURN_OFF_TICKS = 9;

    /**
     * Keyed by the animationKey passed to render; an entry persists across frames so its fade
     * continues from tick to tick.
     */
    private static final Map<String, ScreenAnimation> SCREEN_ANIMATIONS = new HashMap<>();

    private VistaViewfinderFeedRenderer() {
    }

    public static void render(UUID feedId, ItemStack cassette, PoseStack poseStack, MultiBufferSource bufferSource, float partialTick, int packedLight) {
        render(feedId, cassette, poseStack, bufferSource, partialTick, packedLight, X0, X1, Z0, Z1, SCREEN_Y);
    }

    /**
     * The quad is lit with LightTexture.FULL_BRIGHT, so the feed does not darken with surrounding
     * light.
     */
    public static void render(UUID feedId, ItemStack cassette, PoseStack poseStack, MultiBufferSource bufferSource, float partialTick, int packedLight,
                              float x0, float x1, float z0, float z1, float y) {
        VertexConsumer consumer = videoFrameConsumer(feedId, cassette, bufferSource, partialTick);
        addPanelQuad(consumer, poseStack, LightTexture.FULL_BRIGHT, x0, x1, z0, z1, y);
    }

    /**
     * powered is inverted before reaching screenAnimation; when powered, drawing is skipped once
     * the fade value at partialTick is at most 0.001 and not decreasing.
     */
    public static void render(UUID feedId, ItemStack cassette, PoseStack poseStack, MultiBufferSource bufferSource,
                              float partialTick, int packedLight, float x0, float x1, float z0, float z1, float y,
                              boolean powered, String animationKey) {
        IntAnimationState switchAnimation = screenAnimation(animationKey, !powered);
        if (powered && switchAnimation.getValue(partialTick) <= 0.001f && !switchAnimation.isDecreasing()) {
            return;
        }

        VertexConsumer consumer = videoFrameConsumer(feedId, cassette, bufferSource, partialTick, switchAnimation);
        addPanelQuad(consumer, poseStack, LightTexture.FULL_BRIGHT, x0, x1, z0, z1, y);
    }

    /**
     * Draws a screen-space rectangle at z 0, (x, y) taking UV (0, 0) and the opposite corner (1,
     * 1), then flushes so the quad is submitted before returning.
     */
    public static void renderGui(UUID feedId, ItemStack cassette, GuiGraphics graphics, float partialTick,
                                 int x, int y, int width, int height) {
        VertexConsumer consumer = videoFrameConsumer(feedId, cassette, graphics.bufferSource(), partialTick);
        PoseStack poseStack = graphics.pose();
        int light = LightTexture.FULL_BRIGHT;
        // Packed light keeps block light in the low 16 bits and sky light in the high 16 bits.
        int lu = (light & 0xFFFF);
        int lv = ((light >> 16) & 0xFFFF);
        Vector3f normal = poseStack.last().normal().transform(new Vector3f(0, 0, 1));
        vertex(consumer, poseStack, x, y + height, 0.0f, 0f, 1f, lu, lv, normal);
        vertex(consumer, poseStack, x + width, y + height, 0.0f, 1f, 1f, lu, lv, normal);
        vertex(consumer, poseStack, x + width, y, 0.0f, 1f, 0f, lu, lv, normal);
        vertex(consumer, poseStack, x, y, 0.0f, 0f, 0f, lu, lv, normal);
        graphics.flush();
    }

    private static VertexConsumer videoFrameConsumer(UUID feedId, ItemStack cassette, MultiBufferSource bufferSource, float partialTick) {
        return videoFrameConsumer(feedId, cassette, bufferSource, partialTick, IntAnimationState.MAX_ANIM);
    }

    /**
     * Both the bars fallback and the source's builder receive the same switch animation.
     */
    private static VertexConsumer videoFrameConsumer(UUID feedId, ItemStack cassette, MultiBufferSource bufferSource, float partialTick, IntAnimationState switchAnimation) {
        IVideoSource videoSource = videoSource(feedId, cassette);
        if (videoSource == null) {
            return TvScreenVertexConsumers.getBarsVC(bufferSource, PIXEL_EFFECT_RESOLUTION, switchAnimation);
        }
        // Game time is masked with Integer.MAX_VALUE before the int cast, keeping its low 31 bits
        // so the value is never negative; with no level, 0 is passed.
        return videoSource.getVideoFrameBuilder(
                partialTick,
                bufferSource,
                Minecraft.getInstance().level != null,
                SCREEN_SIZE,
                PIXEL_EFFECT_RESOLUTION,
                Minecraft.getInstance().level == null
                        ? 0
                        : (int) (Minecraft.getInstance().level.getGameTime() & Integer.MAX_VALUE),
                false,
                switchAnimation,
                IntAnimationState.NO_ANIM,
                false);
    }

    /**
     * Without a non-blank key or a loaded level, MAX_ANIM or NO_ANIM is returned without touching
     * the map; otherwise the key's ScreenAnimation is created at the current game time if missing
     * and advanced.
     */
    private static IntAnimationState screenAnimation(String animationKey, boolean on) {
        if (animationKey == null || animationKey.isBlank() || Minecraft.getInstance().level == null) {
            return on ? IntAnimationState.MAX_ANIM : IntAnimationState.NO_ANIM;
        }
        long gameTime = Minecraft.getInstance().level.getGameTime();
        ScreenAnimation animation = SCREEN_ANIMATIONS.computeIfAbsent(animationKey, ignored -> new ScreenAnimation(gameTime));
        animation.advance(gameTime, on);
        return animation.fade;
    }

    /**
     * Checked in order: picture tape item, cassette-tape component, broadcast feed id; null only
     * when all three are absent. cassette must be non-null, since isEmpty() is called on it.
     */
    private static IVideoSource videoSource(UUID feedId, ItemStack cassette) {
        if (!cassette.isEmpty() && cassette.getItem() instanceof PictureTapeItem) {
            return new PictureTapeVideoSource(cassette);
        }
        Holder tape = cassette.isEmpty() ? null : cassette.get(VistaMod.CASSETTE_TAPE_COMPONENT.get());
        if (tape != null) {
            return new CassetteTapeVideoSource(tape);
        }
        return feedId == null ? null : new BroadcastVideoSource(feedId);
    }

    private static void addPanelQuad(VertexConsumer builder, PoseStack poseStack, int light) {
        addPanelQuad(builder, poseStack, light, X0, X1, Z0, Z1, SCREEN_Y);
    }

    /**
     * Emits a horizontal quad at height y facing +Y after the pose's normal transform; u runs from
     * 1 at x0 to 0 at x1, v from 0 at z1 to 1 at z0.
     */
    private static void addPanelQuad(VertexConsumer builder, PoseStack poseStack, int light,
                                     float x0, float x1, float z0, float z1, float y) {
        int lu = (light & 0xFFFF);
        int lv = ((light >> 16) & 0xFFFF);
        Vector3f normal = poseStack.last().normal().transform(new Vector3f(0, 1, 0));
        vertex(builder, poseStack, x0, y, z1, 1f, 0f, lu, lv, normal);
        vertex(builder, poseStack, x1, y, z1, 0f, 0f, lu, lv, normal);
        vertex(builder, poseStack, x1, y, z0, 0f, 1f, lu, lv, normal);
        vertex(builder, poseStack, x0, y, z0, 1f, 1f, lu, lv, normal);
    }

    /**
     * addVertex comes first because the setters after it fill in the vertex it starts; opaque
     * white colour leaves the feed texture's colours unchanged.
     */
    private static void vertex(VertexConsumer builder, PoseStack poseStack, float x, float y, float z, float u, float v, int lu, int lv, Vector3f normal) {
        builder.addVertex(poseStack.last().pose(), x, y, z);
        builder.setColor(1f, 1f, 1f, 1f);
        builder.setUv(u, v);
        builder.setOverlay(OverlayTexture.NO_OVERLAY);
        builder.setUv2(lu, lv);
        builder.setNormal(normal.x, normal.y, normal.z);
    }

    private static final class ScreenAnimation {
        private final IntAnimationState fade = new IntAnimationState(TV_TURN_ON_TICKS, TV_TURN_OFF_TICKS);
        private long lastGameTime;

        private ScreenAnimation(long gameTime) {
            this.lastGameTime = gameTime;
        }

        /**
         * Applies one step per game tick since the last call, capped at 20; calls within the same
         * tick or with an earlier time change nothing. Last time 100 and now 130 gives 20 steps,
         * then lastGameTime becomes 130.
         */
        private void advance(long gameTime, boolean on) {
            if (gameTime <= this.lastGameTime) return;
            int elapsedTicks = (int) Math.min(20L, gameTime - this.lastGameTime);
            for (int tick = 0; tick < elapsedTicks; tick++) {
                if (on) this.fade.increment();
                else this.fade.decrement();
            }
            this.lastGameTime = gameTime;
        }
    }
}
