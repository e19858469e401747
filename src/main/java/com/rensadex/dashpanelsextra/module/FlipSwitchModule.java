/*
 * A three-position panel switch whose signal is always 0, 8 or 15, starting at 8. Local-player
 * clicks on the client go to a client hold routine; setNum changes the signal through setSignal
 * with a pitched click. Rendering eases a per-location visual signal, held in a static client map,
 * over a fixed duration. It then maps that value piecewise to a lever angle from -12.5 degrees at
 * 0, through 0 at 8, to 12.5 at 15, applied about a pivot point.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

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

public final class FlipSwitchModule extends RectangularModule implements LegacyExternalUpdatable, IInput, DashPanelsExtraLuaModule {
    /**
     * Seconds the eased lever takes to reach a new target.
     */
    private static final float LEVER_ANIMATION_SECONDS = 0.32f;
    private static final float LEVER_PIVOT_X = 4.0f / 64.0f;
    private static final float LEVER_PIVOT_Y = 4.0f / 64.0f;
    private static final float LEVER_PIVOT_Z = 6.0f / 64.0f;
    /**
     * Shared by every instance on the client and keyed by location strings, so any instance at the
     * same position reuses the same timeline.
     */
    private static final Map<String, VisualState> CLIENT_VISUAL_STATES = new HashMap<>();

    /**
     * Middle position; loadData also falls back to 8 when the key is absent.
     */
    private int signal = 8;

    public FlipSwitchModule(int x, int y) {
        super(DashPanelsExtra.FLIP_SWITCH_MODULE.get(), x, y, 2, 3);
    }

    @Override
    public InteractionResult onUse(Level level, Player player) {
        if (level.isClientSide && player.isLocalPlayer()) {
            // SUCCESS when the client hold routine reports it started, CONSUME otherwise;
            // server-side and non-local uses go to the superclass.
            return DashPanelsExtraClient.startFlipSwitchHold(level, player, this)
                    ? InteractionResult.SUCCESS
                    : InteractionResult.CONSUME;
        }

        return super.onUse(level, player);
    }

    /**
     * Does nothing; the signal changes only through setters, and animation is driven by render
     * time.
     */
    public void tick(Level level, BlockPos pos, BlockState state) {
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
        // Only the first value is used; quantizing again in setSignal gives the same result.
        this.setSignal(quantize(values.getFirst()), true);
    }

    private void setSignal(int newSignal, boolean playSound) {
        int quantizedSignal = quantize(newSignal);
        if (this.signal == quantizedSignal) {
            return;
        }

        this.signal = quantizedSignal;
        if (!playSound || this.parentBlockEntity == null || this.parentBlockEntity.getLevel() == null) {
            return;
        }

        // Pitch 1.0 at 0, about 1.53 at 8 and 2.0 at 15.
        float pitch = (this.signal + 15f) / 15f;
        this.parentBlockEntity.getLevel()
                .playSound(null, this.getParentPos(), SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.1f, pitch);
    }

    // Snaps the signal to the nearest of 0, 8 and 15, preferring the lower one on ties.
    public static int quantize(int rawSignal) {
        int clamped = Mth.clamp(rawSignal, 0, 15);
        // Trace: 4 is 4 from 0, 4 from 8 and 11 from 15, so it ties and returns 0; 11 is 3 from 8
        // and 4 from 15, so it returns 8; 12 is 4 from 8 and 3 from 15, so it returns 15.
        if (Math.abs(clamped - 0) <= Math.abs(clamped - 8) && Math.abs(clamped - 0) <= Math.abs(clamped - 15)) {
            return 0;
        }
        if (Math.abs(clamped - 8) <= Math.abs(clamped - 15)) {
            return 8;
        }
        return 15;
    }

    public static int frameForSignal(int signal) {
        // Frame index 0, 1 or 2 for the three positions; input is quantized first, so e.g. 5
        // becomes 8 and gives frame 1.
        return switch (quantize(signal)) {
            case 0 -> 0;
            case 8 -> 1;
            default -> 2;
        };
    }

    @Override
    public boolean saveData(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("signal", this.signal);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider registries) {
        // contains distinguishes a missing key, which gives the default 8, from a stored 0.
        this.signal = tag.contains("signal") ? quantize(tag.getInt("signal")) : 8;
        return super.loadData(tag, registries);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // An eased float between the previous and current signal, not the stored integer.
        float renderedSignal = this.updateVisualSignal(panel);
        DashPanelsExtraClient.FLIP_SWITCH_BASE.render(poseStack, bufferSource, RenderType.solid(), packedLight);

        poseStack.pushPose();
        poseStack.translate(LEVER_PIVOT_X, LEVER_PIVOT_Y, LEVER_PIVOT_Z);
        poseStack.mulPose(Axis.XP.rotationDegrees(angleForSignal(renderedSignal)));
        poseStack.translate(-LEVER_PIVOT_X, -LEVER_PIVOT_Y, -LEVER_PIVOT_Z);
        DashPanelsExtraClient.FLIP_SWITCH_LEVER.render(poseStack, bufferSource, RenderType.solid(), packedLight);
        poseStack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private float updateVisualSignal(AbstractPanelBlockEntity panel) {
        long now = System.nanoTime();
        VisualState state = CLIENT_VISUAL_STATES.computeIfAbsent(this.visualStateKey(panel), ignored -> new VisualState(this.signal, now));

        // On a retarget, the start value becomes the current eased value, so a flip during an
        // animation continues from its present angle.
        if (state.targetSignal != this.signal) {
            state.startSignal = state.currentSignal(now);
            state.targetSignal = this.signal;
            state.animationStartNanos = now;
        }

        return state.currentSignal(now);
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

    private static float angleForSignal(float visualSignal) {
        // Each half is linear on its own range: 4 gives 4/8 = 0.5, so -6.25 degrees; 11.5 gives
        // 3.5/7 = 0.5, so 6.25 degrees.
        if (visualSignal <= 8.0f) {
            return Mth.lerp(visualSignal / 8.0f, -12.5f, 0.0f);
        }
        return Mth.lerp((visualSignal - 8.0f) / 7.0f, 0.0f, 12.5f);
    }

    private static float smoothStep(float value) {
        float clamped = Mth.clamp(value, 0.0f, 1.0f);
        // Smoothstep 3t² - 2t³ with t clamped to 0..1, so motion starts and ends slowly.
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

        private float currentSignal(long now) {
            float seconds = (now - this.animationStartNanos) / 1_000_000_000.0f;
            // Example: 0.16 s after a change gives t = 0.5 and progress 0.5, halfway; after 0.32 s
            // progress stays at 1.
            float progress = smoothStep(seconds / LEVER_ANIMATION_SECONDS);
            return Mth.lerp(progress, this.startSignal, this.targetSignal);
        }
    }

    public VoxelShape getVoxelShape() {
        // A 2x1x3 slab in Block.box sixteenth units.
        return Block.box(0.0, 0.0, 0.0, 2.0, 1.0, 3.0);
    }
}
