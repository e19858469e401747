/*
 * Holds a two-axis position, x and y, each kept within -1 to 1, and turns it into four directional
 * signal strengths from 0 to 15 and a tilted ball model. The position is set by the client hold
 * started in onUse, through previewInput, by setNum (which takes whole numbers scaled down by 100)
 * and by loadData. Every path that writes x or y clamps it, so getValues and render can rely on
 * the range without checking again.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;
import java.util.function.BiConsumer;

import moth.boxxed.panels.api.module.io.IMultiInput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class TrackballModule extends RectangularModule implements LegacyExternalUpdatable, IMultiInput, DashPanelsExtraLuaModule {
    /**
     * Largest tilt in degrees, reached when an axis is at -1 or 1.
     */
    private static final float MAX_ANGLE = 30.0f;

    private float x;
    private float y;

    public TrackballModule(final int x, final int y) {
        super(DashPanelsExtra.TRACKBALL_MODULE.get(), x, y, 3, 3);
    }

    @Override
    public InteractionResult onUse(final Level level, final Player player) {
        // Only the local player's client starts a hold; it reports SUCCESS when startTrackballHold
        // returns true and CONSUME otherwise. The server and other players fall through to the
        // parent handling.
        if (level.isClientSide && player.isLocalPlayer()) {
            return DashPanelsExtraClient.startTrackballHold(level, player, this)
                    ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
        }

        return super.onUse(level, player);
    }

    public float getXValue() {
        return this.x;
    }

    public float getYValue() {
        return this.y;
    }

    public void previewInput(final float x, final float y) {
        this.x = Mth.clamp(x, -1, 1);
        this.y = Mth.clamp(y, -1, 1);
    }

    @Override
    public void setNum(final List<Integer> nums){
        // Each entry is read as hundredths, and a short list leaves the missing axis unchanged;
        // for example [50, -120] gives x = 0.5 and y = -1.
        if(!nums.isEmpty())this.x = Mth.clamp(nums.get(0) / 100f, -1, 1);
        if(nums.size()>1)this.y = Mth.clamp(nums.get(1) / 100f, -1, 1);
    }

    @Override
    public void getValues(BiConsumer<String, AnalogResult> biConsumer) {
        // Each axis is split into a positive and a negative direction, and the unused side reads
        // 0; for example x = 0.5 gives right = round(7.5) = 8 and left = 0.
        biConsumer.accept("right", () -> Math.round(Mth.clamp(this.x, 0, 1) * 15));
        biConsumer.accept("left", () -> Math.round(Mth.clamp(-this.x, 0, 1) * 15));
        biConsumer.accept("up", () -> Math.round(Mth.clamp(this.y, 0, 1) * 15));
        biConsumer.accept("down", () -> Math.round(Mth.clamp(-this.y, 0, 1) * 15));
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(final AbstractPanelBlockEntity entity, final PoseStack poseStack, final float partialTicks, final MultiBufferSource buf, final int packedLight, final int packedOverlay) {
        poseStack.pushPose();
        poseStack.translate(0.03125f, 0f, 0.03125f);
        DashPanelsExtraClient.TRACKBALL_BASE.render(poseStack, buf, RenderType.solid(), packedLight);

        // y tilts the ball forward or back about X, and x tilts it sideways about Z, each by at
        // most 30 degrees.
        final float forwardTilt = this.y * MAX_ANGLE;
        final float sideTilt = this.x * MAX_ANGLE;

        poseStack.pushPose();
        // The translate, rotate and translate back make the ball spin about the point (0.0625,
        // 0.0625, 0.0625) and not the model origin; y = 0.5, for example, tilts it 15 degrees.
        poseStack.translate(0.0625f, 0.0625f, 0.0625f);
        poseStack.mulPose(Axis.XP.rotationDegrees(forwardTilt));
        poseStack.mulPose(Axis.ZP.rotationDegrees(sideTilt));
        poseStack.translate(-0.0625f, -0.0625f, -0.0625f);
        DashPanelsExtraClient.TRACKBALL_BALL.render(poseStack, buf, RenderType.solid(), packedLight);
        poseStack.popPose();
        poseStack.popPose();
    }

    @Override
    public boolean saveData(final CompoundTag tag, final HolderLookup.Provider provider) {
        tag.putFloat("x", this.x);
        tag.putFloat("y", this.y);
        return super.saveData(tag, provider);
    }

    @Override
    public boolean loadData(final CompoundTag tag, final HolderLookup.Provider provider) {
        // Clamping here keeps out-of-range stored values out of the rendering and signal code.
        this.x = Mth.clamp(tag.getFloat("x"), -1, 1);
        this.y = Mth.clamp(tag.getFloat("y"), -1, 1);
        return super.loadData(tag, provider);
    }

    /**
     * The shape is a 3x3 footprint one unit high, with a centred 2x2 block one unit high on top
     * for the ball.
     */
    public VoxelShape getVoxelShape() {
        return Shapes.or(
                Block.box(0, 0, 0, 3, 1, 3),
                Block.box(0.5, 1, 0.5, 2.5, 2, 2.5)
        );
    }
}
