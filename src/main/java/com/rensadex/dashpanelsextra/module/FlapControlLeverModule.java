/*
 * A multi-position panel lever whose output is snapped to multiples of 3 between 0 and 15. A click
 * by the local player on the client goes to a client hold routine; all other uses go to the
 * superclass. setNum routes through setSignal, which plays a click whose pitch rises with the
 * signal. Rendering draws handle and indicator frames from eased values. These values are kept in
 * a static map keyed by dimension, panel position and module grid position, with a slower timeline
 * for the indicator than for the handle.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import moth.boxxed.panels.api.module.io.IInput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector2i;

public final class FlapControlLeverModule extends RectangularModule implements LegacyExternalUpdatable, IInput, DashPanelsExtraLuaModule {
    /**
     * Seconds each eased timeline takes to go from its start value to a new target: 0.45 for the
     * handle, 1.05 for the indicator.
     */
    private static final float HANDLE_ANIMATION_SECONDS = 0.45f;
    private static final float INDICATOR_ANIMATION_SECONDS = 1.05f;
    /**
     * Shared by every instance on the client and keyed by location strings, so any instance at the
     * same dimension, panel and grid position reuses the same animation timeline.
     */
    private static final Map<String, VisualState> CLIENT_VISUAL_STATES = new HashMap<>();

    private int signal;
    private float renderSignal;
    private float lastRenderSignal;

    public FlapControlLeverModule(int x, int y) {
        super(DashPanelsExtra.FLAP_CONTROL_LEVER_MODULE.get(), x, y, 2, 3);
    }

    @Override
    public InteractionResult onUse(Level level, Player player) {
        if (level.isClientSide && player.isLocalPlayer()) {
            // SUCCESS when the client hold routine reports it started, CONSUME otherwise.
            return DashPanelsExtraClient.startFlapControlLeverHold(level, player, this)
                    ? InteractionResult.SUCCESS
                    : InteractionResult.CONSUME;
        }

        return super.onUse(level, player);
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        this.lastRenderSignal = this.renderSignal;
        // Closes half the remaining gap each tick; e.g. going from 0 toward 15 gives 7.5, then
        // 11.25, then 13.125.
        this.renderSignal = org.joml.Math.lerp(this.renderSignal, this.signal, 0.5f);
    }

    @Override
    public int getAnalog() {
        return this.signal;
    }

    public int getSignal() {
        return this.signal;
    }

    @Override
    public void setNum(List<Integer> values) {
        if (values.isEmpty()) {
            return;
        }
        // Only the first value is used; the second quantize inside setSignal returns the same
        // result.
        this.setSignal(quantize(values.getFirst()), true);
    }

    private void setSignal(int newSignal, boolean playSound) {
        int clampedSignal = quantize(newSignal);
        if (this.signal == clampedSignal) {
            return;
        }

        this.signal = clampedSignal;
        // The new signal is stored even when there is no parent or level; only the sound is
        // skipped.
        if (!playSound || this.parentBlockEntity == null || this.parentBlockEntity.getLevel() == null) {
            return;
        }

        // Pitch 1.0 at signal 0, 1.6 at 9 and 2.0 at 15.
        float pitch = (this.signal + 15f) / 15f;
        this.parentBlockEntity.getLevel()
                .playSound(null, this.getParentPos(), SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.1f, pitch);
    }

    // Snaps the signal to a multiple of 3 within 0..15.
    public static int quantize(int rawSignal) {
        int clamped = Mth.clamp(rawSignal, 0, 15);
        // Example: 7 gives 7/3 = 2.33, which rounds to 2, so 6; 8 gives 2.67, which rounds to 3,
        // so 9; -4 clamps to 0. The possible outputs are 0, 3, 6, 9, 12 and 15.
        return Mth.clamp(Math.round(clamped / 3.0f) * 3, 0, 15);
    }

    @Override
    public boolean saveData(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("signal", this.signal);
        tag.putFloat("render_signal", this.renderSignal);
        tag.putFloat("last_render_signal", this.lastRenderSignal);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider registries) {
        // Re-quantized so any stored integer lands on a valid step; a missing key reads as 0.
        this.signal = quantize(tag.getInt("signal"));
        this.renderSignal = tag.getFloat("render_signal");
        this.lastRenderSignal = tag.getFloat("last_render_signal");
        return super.loadData(tag, registries);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        String visualStateKey = this.visualStateKey(panel);
        // The same base key gets two suffixes so the handle and indicator animate independently at
        // their own durations.
        float renderedHandleSignal = this.updateVisualSignal(visualStateKey + "|handle", HANDLE_ANIMATION_SECONDS);
        float renderedIndicatorSignal = this.updateVisualSignal(visualStateKey + "|indicator", INDICATOR_ANIMATION_SECONDS);

        DashPanelsExtraClient.flapControlLeverFrame(renderedHandleSignal)
                .render(poseStack, bufferSource, RenderType.solid(), packedLight);
        DashPanelsExtraClient.flapControlLeverIndicatorFrame(renderedIndicatorSignal)
                .render(poseStack, bufferSource, RenderType.solid(), packedLight);
    }

    @OnlyIn(Dist.CLIENT)
    private float updateVisualSignal(String key, float animationSeconds) {
        long now = System.nanoTime();
        // A new entry starts at rest on the current signal, so the first render shows the final
        // position without animating.
        VisualState state = CLIENT_VISUAL_STATES.computeIfAbsent(key, ignored -> new VisualState(this.signal, now));

        // On a retarget, the start value becomes the current eased value, so a change
        // mid-animation continues from where it is instead of jumping.
        if (state.targetSignal != this.signal) {
            state.startSignal = state.currentSignal(now, animationSeconds);
            state.targetSignal = this.signal;
            state.animationStartNanos = now;
        }

        return state.currentSignal(now, animationSeconds);
    }

    @OnlyIn(Dist.CLIENT)
    private String visualStateKey(AbstractPanelBlockEntity panel) {
        Vector2i pos = this.getPos();
        // "unknown" stands in for the dimension when the panel has no level yet.
        String levelKey = panel.getLevel() == null
                ? "unknown"
                : panel.getLevel().dimension().location().toString();
        return levelKey + "|" + panel.getBlockPos().asLong() + "|" + pos.x + "|" + pos.y;
    }

    private static float smoothStep(float value) {
        float clamped = Mth.clamp(value, 0.0f, 1.0f);
        // Smoothstep 3t² - 2t³ with t clamped to 0..1; t = 0.25 gives 0.15625 and t = 0.5 gives
        // 0.5.
        return clamped * clamped * (3.0f - 2.0f * clamped);
    }

    private static final class VisualState {
        private float startSignal;
        private int targetSignal;
        private long animationStartNanos;

        private VisualState(int signal, long now) {
            this.startSignal = signal;
            this.targetSignal = signal;
            this.animationStartNanos = now;
        }

        private float currentSignal(long now, float animationSeconds) {
            float seconds = (now - this.animationStartNanos) / 1_000_000_000.0f;
            // Example: 0.225 s into the handle's 0.45 s gives t = 0.5 and progress 0.5, halfway
            // from start to target; past the duration progress stays at 1.
            float progress = smoothStep(seconds / animationSeconds);
            return Mth.lerp(progress, this.startSignal, this.targetSignal);
        }
    }

    public VoxelShape getVoxelShape() {
        // A 2x1x3 slab in Block.box sixteenth units.
        return Block.box(0.0, 0.0, 0.0, 2.0, 1.0, 3.0);
    }
}
