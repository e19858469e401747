/*
 * Stores an analog input clamped to 0–15 as a power level, saves and loads it under the "power"
 * key, and on the client draws a fixed base plus a needle turned in proportion to that power. The
 * needle does not jump: updateVisualPower eases from the last shown value to the new power over a
 * fixed time. That easing state is kept in a static map keyed by dimension, panel block position
 * and module grid position, so it lives outside the module instance and a new object at the same
 * spot picks it up.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import moth.boxxed.panels.api.module.io.IOutput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector2i;

public final class GaugeModule extends RectangularModule implements IOutput, DashPanelsExtraLuaModule {
    /**
     * Degrees about the Y axis per power unit, so full power 15 turns the needle -225 degrees.
     */
    private static final float NEEDLE_DEGREES_PER_POWER = -15.0F;
    private static final float NEEDLE_PIVOT = 0.125F;
    private static final float NEEDLE_ANIMATION_SECONDS = 0.65F;
    /**
     * Shared by every gauge on the client and touched only from render, so no locking is done.
     */
    private static final Map<String, VisualState> CLIENT_VISUAL_STATES = new HashMap<>();

    private int power;

    public GaugeModule(int x, int y) {
        super(DashPanelsExtra.GAUGE_MODULE.get(), x, y, 4, 4);
    }

    @Override
    public void setAnalog(int analog) {
        // Clamped so later math never sees out-of-range input, e.g. 20 becomes 15 and -3 becomes
        // 0.
        this.power = Mth.clamp(analog, 0, 15);
    }

    @Override
    public boolean saveData(final CompoundTag tag, final HolderLookup.Provider registries) {
        tag.putInt("power", this.power);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(final CompoundTag tag, final HolderLookup.Provider registries) {
        // A missing key reads as 0, so old saves start at rest.
        this.power = Mth.clamp(tag.getInt("power"), 0, 15);
        return super.loadData(tag, registries);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(final AbstractPanelBlockEntity panel, final PoseStack poseStack, final float partialTick, final MultiBufferSource bufferSource, final int packedLight, final int packedOverlay) {
        float renderedPower = updateVisualPower(panel);
        DashPanelsExtraClient.GAUGE_BASE.render(poseStack, bufferSource, RenderType.solid(), packedLight);

        poseStack.pushPose();
        // Moving to the pivot, rotating, then moving back turns the needle about (0.125, 0, 0.125)
        // instead of the model origin.
        poseStack.translate(NEEDLE_PIVOT, 0.0F, NEEDLE_PIVOT);
        poseStack.mulPose(Axis.YP.rotationDegrees(renderedPower * NEEDLE_DEGREES_PER_POWER));
        poseStack.translate(-NEEDLE_PIVOT, 0.0F, -NEEDLE_PIVOT);
        DashPanelsExtraClient.GAUGE_NEEDLE.render(poseStack, bufferSource, RenderType.solid(), packedLight);
        poseStack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private float updateVisualPower(final AbstractPanelBlockEntity panel) {
        long now = System.nanoTime();
        // A new entry starts at rest on the current power, so the first frame shows no sweep.
        VisualState state = CLIENT_VISUAL_STATES.computeIfAbsent(visualStateKey(panel), ignored -> new VisualState(this.power, now));

        // Restarting from the current eased value rather than the old target keeps the needle
        // smooth when power changes mid-sweep.
        if (state.targetPower != this.power) {
            state.startPower = state.currentPower(now);
            state.targetPower = this.power;
            state.animationStartNanos = now;
        }

        return state.currentPower(now);
    }

    @OnlyIn(Dist.CLIENT)
    private String visualStateKey(final AbstractPanelBlockEntity panel) {
        Vector2i pos = this.getPos();
        String levelKey = panel.getLevel() == null ? "unknown" : panel.getLevel().dimension().location().toString();
        // Yields keys like "minecraft:overworld|<packed pos>|2|3".
        return levelKey + "|" + panel.getBlockPos().asLong() + "|" + pos.x + "|" + pos.y;
    }

    private static float smoothStep(final float value) {
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        // Cubic ease 3x²−2x³: 0.25 maps to 0.15625 and 0.5 stays 0.5.
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    private static final class VisualState {
        private float startPower;
        private int targetPower;
        private long animationStartNanos;

        private VisualState(final int power, final long now) {
            this.startPower = power;
            this.targetPower = power;
            this.animationStartNanos = now;
        }

        private float currentPower(final long now) {
            // E.g. start 0, target 15, 0.325 s elapsed: 0.325/0.65 = 0.5, eased 0.5, power 7.5,
            // angle -112.5 degrees.
            float seconds = (now - this.animationStartNanos) / 1_000_000_000.0F;
            float progress = smoothStep(seconds / NEEDLE_ANIMATION_SECONDS);
            return Mth.lerp(progress, this.startPower, this.targetPower);
        }
    }

    public VoxelShape getVoxelShape() {
        return Block.box(0, 0, 0, 4, 1, 4);
    }
}
