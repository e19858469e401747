/*
 * A two-state panel lever that flips a boolean on each use, outputs redstone strength 15 or 0, and
 * saves that state under the "state" key. On the client, render keeps its own wall-clock progress
 * value apart from the saved state. The model variant switches at once while the lever's rotation
 * eases toward the new position at a fixed rate.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import moth.boxxed.panels.api.module.io.IInput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class ExtendedSwitchModule extends RectangularModule implements IInput, DashPanelsExtraLuaModule {
    /**
     * Progress units per second; progress runs 0..1, so a full swing takes about 1/6 second.
     */
    private static final float ANIMATION_SPEED = 6.0f;
    private static final float LEVER_EXTRA_ROTATION_DEGREES = 52.5f;
    /**
     * Pivot offsets in sixty-fourths of a block; render translates here, rotates, then translates
     * back so the lever turns about this point instead of the module origin.
     */
    private static final float LEVER_PIVOT_X = 4.0f / 64.0f;
    private static final float LEVER_PIVOT_Y = 2.0f / 64.0f;
    private static final float LEVER_PIVOT_Z = 10.0f / 64.0f;

    private boolean active;
    /**
     * False until the first render, which snaps visualProgress to the target so a switch that
     * loads active does not animate up from off.
     */
    private boolean visualInitialized;
    private float visualProgress;
    private long lastVisualNanos;

    public ExtendedSwitchModule(int x, int y) {
        super(DashPanelsExtra.EXTENDED_SWITCH_MODULE.get(), x, y, 2, 4);
    }

    @Override
    public InteractionResult onUse(Level level, Player player) {
        // The toggle happens on whichever side runs this; the sound plays only on the server with
        // a null player so every nearby player hears it, pitched 0.6 when turning on and 0.5 when
        // turning off.
        this.active = !this.active;
        if (!level.isClientSide) {
            level.playSound(null, this.getParentPos(), SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.1f, this.active ? 0.6f : 0.5f);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public int getAnalog() {
        return this.active ? 15 : 0;
    }

    @Override
    public boolean saveData(CompoundTag tag, HolderLookup.Provider registries) {
        // Missing keys read back as false in loadData, so a tag without "state" loads as off.
        tag.putBoolean("state", this.active);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider registries) {
        this.active = tag.getBoolean("state");
        return super.loadData(tag, registries);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        float targetProgress = this.active ? 1.0f : 0.0f;
        long now = System.nanoTime();
        if (!this.visualInitialized) {
            this.visualProgress = targetProgress;
            this.visualInitialized = true;
            this.lastVisualNanos = now;
        } else {
            // Frame delta is capped so a long pause doesn't snap the lever.
            float deltaSeconds = Math.min((now - this.lastVisualNanos) / 1_000_000_000.0f, 0.25f);
            this.lastVisualNanos = now;
            this.visualProgress = approach(this.visualProgress, targetProgress, deltaSeconds * ANIMATION_SPEED);
        }

        // The model is picked from the logical state rather than visualProgress, so the on/off
        // texture changes immediately while the rotation is still easing.
        var base = this.active ? DashPanelsExtraClient.EXTENDED_SWITCH_BASE_ON : DashPanelsExtraClient.EXTENDED_SWITCH_BASE;
        base.render(poseStack, bufferSource, RenderType.solid(), packedLight);

        poseStack.pushPose();
        poseStack.translate(LEVER_PIVOT_X, LEVER_PIVOT_Y, LEVER_PIVOT_Z);
        // Progress 0 gives 0 degrees and progress 1 gives 52.5 degrees about the X axis.
        poseStack.mulPose(Axis.XP.rotationDegrees(this.visualProgress * LEVER_EXTRA_ROTATION_DEGREES));
        poseStack.translate(-LEVER_PIVOT_X, -LEVER_PIVOT_Y, -LEVER_PIVOT_Z);
        var lever = this.active ? DashPanelsExtraClient.EXTENDED_SWITCH_LEVER_ON : DashPanelsExtraClient.EXTENDED_SWITCH_LEVER;
        lever.render(poseStack, bufferSource, RenderType.solid(), packedLight);
        poseStack.popPose();
    }

    /**
     * Moves value toward target by at most maxDelta without overshooting; e.g. 0.9 toward 1 with
     * step 0.3 returns 1.
     */
    private static float approach(float value, float target, float maxDelta) {
        if (value < target) {
            return Math.min(value + maxDelta, target);
        }
        if (value > target) {
            return Math.max(value - maxDelta, target);
        }
        return value;
    }

    /**
     * Union of a 2x1x4 base slab and a 1.5-wide column rising to 4.75, in Block.box sixteenth
     * units.
     */
    public VoxelShape getVoxelShape() {
        return Shapes.or(
                Block.box(0.0, 0.0, 0.0, 2.0, 1.0, 4.0),
                Block.box(1.0 / 4.0, 0.0, 0.0, 7.0 / 4.0, 4.75, 4.0)
        );
    }
}
