/*
 * Models a throttle lever that holds an integer signal from 0 to 15, returned by getAnalog and set
 * by setNum, which plays a lever click whose pitch rises with the signal. previewSignal and setNum
 * both update a visual target, and loadData restores the signal and snaps the target to it. Render
 * rotates the handle up to 90 degrees using a time-based smoothstep animation. That animation's
 * start value, target and start time live in static maps keyed by dimension, panel position and
 * module position, so they outlive any one module object on the client.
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

public final class ThrottleQuadrantModule extends RectangularModule implements LegacyExternalUpdatable, IInput, DashPanelsExtraLuaModule {
    /**
     * Duration of one handle sweep between targets, in seconds.
     */
    private static final float ANIMATION_SECONDS = 0.32F;
    /**
     * Shared by every throttle module on the client and indexed by visualStateKey; the three maps
     * are always written together.
     */
    private static final Map<String, Float> CLIENT_VISUAL_STARTS = new HashMap<>();
    private static final Map<String, Float> CLIENT_VISUAL_TARGETS = new HashMap<>();
    private static final Map<String, Long> CLIENT_VISUAL_STARTED = new HashMap<>();
    private int signal;
    /**
     * Visual goal in 0..15, set by previewSignal, setNum and loadData; it may differ from signal
     * while previewing.
     */
    private float targetVisualSignal;
    private float visualSignal;
    private float previousVisualSignal;
    private float frameVisualSignal;
    private long lastRenderNanos;
    private boolean renderInitialized;

    public ThrottleQuadrantModule(int x, int y) {
        // The lever occupies a 6 by 6 module area.
        super(DashPanelsExtra.THROTTLE_QUADRANT_MODULE.get(), x, y, 6, 6);
    }

    @Override
    public InteractionResult onUse(Level level, Player player) {
        // Only the local player's client starts a hold; everyone else falls through to the parent.
        if (level.isClientSide && player.isLocalPlayer()) {
            return DashPanelsExtraClient.startThrottleQuadrantHold(level, player, this) ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
        }
        return super.onUse(level, player);
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        previousVisualSignal = visualSignal;
        // Closes 18% of the gap to the visual target each tick.
        visualSignal = Mth.lerp(0.18F, visualSignal, targetVisualSignal);
    }

    @Override
    public int getAnalog() {
        return signal;
    }

    public int getSignal() {
        return signal;
    }

    public void previewSignal(float signal) {
        // Moves only the visual target, with no change to the output signal and no sound.
        this.targetVisualSignal = Mth.clamp(signal, 0, 15);
    }

    @Override
    public void setNum(List<Integer> ints) {
        if (!ints.isEmpty()) {
            int newSignal = Mth.clamp(ints.getFirst(), 0, 15);
            // Repeated values return early, so no click sounds and the visual target is left as it
            // is.
            if (newSignal == this.signal) return;
            signal = newSignal;
            targetVisualSignal = signal;
            if (parentBlockEntity != null && parentBlockEntity.getLevel() != null) {
                // Pitch runs from 1.0 at signal 0 to 2.0 at signal 15, at volume 0.1.
                float pitch = (signal + 15f) / 15f;
                parentBlockEntity.getLevel().playSound(null, getParentPos(), SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 1f / 10f, pitch);
            }
        }
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        // Aligns the base inside the module's cell; the handle is drawn in the same offset frame.
        poseStack.translate(1f / 8f, 0, 1f / 8f);
        DashPanelsExtraClient.THROTTLE_QUADRANT_BASE.render(poseStack, bufferSource, RenderType.solid(), packedLight);
        float animatedSignal = updateVisualSignal(panel);
        // Linear mapping, so 7.5 gives 45 degrees and 15 gives 90.
        float angle = Mth.map(animatedSignal, 0, 15, 0, 90);
        poseStack.pushPose();
        // Pivots the handle about a point 1/16 in on X and Z instead of the base origin.
        poseStack.translate(1f / 16f, 0, 1f / 16f);
        poseStack.mulPose(Axis.XP.rotationDegrees(angle));
        poseStack.translate(-1f / 16f, 0, -1f / 16f);
        DashPanelsExtraClient.THROTTLE_QUADRANT_HANDLE.render(poseStack, bufferSource, RenderType.solid(), packedLight);
        poseStack.popPose();
        poseStack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private float updateVisualSignal(AbstractPanelBlockEntity panel) {
        long now = System.nanoTime();
        String key = visualStateKey(panel);
        float previousStart = CLIENT_VISUAL_STARTS.getOrDefault(key, targetVisualSignal);
        float previousTarget = CLIENT_VISUAL_TARGETS.getOrDefault(key, targetVisualSignal);
        long previousStarted = CLIENT_VISUAL_STARTED.getOrDefault(key, now);
        // Elapsed nanoseconds become seconds and then a fraction of the sweep time; smoothStep
        // clamps it, so the handle holds at the target after 0.32 seconds.
        float progress = ((now - previousStarted) / 1_000_000_000f) / ANIMATION_SECONDS;
        float current = Mth.lerp(smoothStep(progress), previousStart, previousTarget);
        // A tolerance rather than an exact compare, so float noise does not restart the sweep.
        if (Math.abs(previousTarget - targetVisualSignal) > 0.0001F) {
            CLIENT_VISUAL_STARTS.put(key, current);
            CLIENT_VISUAL_TARGETS.put(key, targetVisualSignal);
            CLIENT_VISUAL_STARTED.put(key, now);
        } else {
            // Records the defaults on a key's first visit so later frames measure from the same
            // start time.
            CLIENT_VISUAL_STARTS.putIfAbsent(key, previousStart);
            CLIENT_VISUAL_TARGETS.putIfAbsent(key, previousTarget);
            CLIENT_VISUAL_STARTED.putIfAbsent(key, previousStarted);
        }
        return current;
    }

    @OnlyIn(Dist.CLIENT)
    private String visualStateKey(AbstractPanelBlockEntity panel) {
        Vector2i pos = getPos();
        String level = panel.getLevel() == null ? "unknown" : panel.getLevel().dimension().location().toString();
        // Combines dimension, panel position, module grid position and a type tag; a panel without
        // a level uses "unknown".
        return level + "|" + panel.getBlockPos().asLong() + "|" + pos.x + "|" + pos.y + "|throttle";
    }

    private static float smoothStep(float value) {
        float t = Mth.clamp(value, 0.0F, 1.0F);
        // Cubic ease 3t² - 2t³ with zero slope at both ends; 0.25 maps to 0.15625 and 0.5 to 0.5.
        return t * t * (3.0F - 2.0F * t);
    }

    @Override
    public boolean saveData(CompoundTag tag, HolderLookup.Provider provider) {
        // Only the output signal is persisted; visual state is rebuilt from it on load.
        tag.putInt("signal", signal);
        return super.saveData(tag, provider);
    }

    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider provider) {
        // Clamped so a stored value outside 0..15 cannot reach getAnalog.
        signal = Mth.clamp(tag.getInt("signal"), 0, 15);
        targetVisualSignal = signal;
        // The tick-eased fields are snapped to the loaded signal so they do not ease up from zero.
        if (!renderInitialized) {
            frameVisualSignal = signal;
            previousVisualSignal = signal;
            visualSignal = signal;
            lastRenderNanos = 0L;
        }
        return super.loadData(tag, provider);
    }

    public VoxelShape getVoxelShape() {
        // Hit box in sixteenths of a block: 6 wide, 2 tall, 6 deep.
        return Block.box(0, 0, 0, 6, 2, 6);
    }
}
