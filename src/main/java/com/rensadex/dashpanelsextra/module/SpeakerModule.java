/*
 * A 5x5 panel speaker that holds one cassette and plays its URL through GlaidensDynamicCompat at
 * the panel position. Server-side tick compares the redstone flag set by setAnalog with the last
 * seen value, and the current mode decides what a rising or falling edge does. Volume and mode
 * arrive as a pair through setNum and are drawn as two knobs, which tick eases toward their
 * targets and render interpolates with partialTick. Each playback stores its start time, and
 * track-end callbacks carry that time, so a callback from an earlier play is ignored. Shift-use
 * ejects the cassette, and a plain use by the local client player hands off to
 * DashPanelsExtraClient.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.rensadex.dashpanelsextra.compat.GlaidensDynamicCompat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import moth.boxxed.panels.api.module.io.IOutput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class SpeakerModule extends RectangularModule implements IOutput, LegacyExternalUpdatable, DashPanelsExtraLuaModule {
    /**
     * Mode ids run from 0 to 4 and are used directly as clamp bounds and as the knob angle range;
     * MODE_COUNT is the number of modes.
     */
    public static final int MODE_REPEAT = 0;
    public static final int MODE_STANDARD = 1;
    public static final int MODE_QUEUE = 2;
    public static final int MODE_OVERRIDE = 3;
    public static final int MODE_TOGGLE = 4;
    public static final int MODE_COUNT = 5;

    /**
     * Pivot points, in block units, that each knob rotates around about the Z axis.
     */
    private static final float LOWER_KNOB_PIVOT_X = 0.6265625F;
    private static final float LOWER_KNOB_PIVOT_Y = 2.525F / 16.0F;
    private static final float LOWER_KNOB_PIVOT_Z = 5.75F / 16.0F;
    private static final float UPPER_KNOB_PIVOT_X = 0.6265625F;
    private static final float UPPER_KNOB_PIVOT_Y = 4.525F / 16.0F;
    private static final float UPPER_KNOB_PIVOT_Z = 5.75F / 16.0F;

    private ItemStack cassette = ItemStack.EMPTY;
    private int mode = MODE_STANDARD;
    private int volume = 100;
    /**
     * The number of extra rising edges received during playback in QUEUE mode; it is reset by a
     * volume or mode change and by stopping.
     */
    private int queuedCount;
    private boolean redstonePowered;
    /**
     * The power state that tick last acted on; comparing it with redstonePowered yields the edges.
     */
    private boolean wasPowered;
    private boolean playing;
    private long startTime;
    /**
     * The render values chase volume and mode once per tick; the last-values copies let render
     * interpolate within the tick.
     */
    private float renderedVolume = 100.0F;
    private float lastRenderedVolume = 100.0F;
    private float renderedMode = MODE_STANDARD;
    private float lastRenderedMode = MODE_STANDARD;

    public SpeakerModule(final int x, final int y) {
        super(
                DashPanelsExtra.SPEAKER_MODULE_MODULE.get(),
                x,
                y,
                5,
                5);
    }

    @Override
    public InteractionResult onUse(final Level level, final Player player) {
        // Ejecting takes precedence over everything else. When there is no cassette, CONSUME is
        // returned.
        if (player.isShiftKeyDown()) {
            return this.ejectCassette(level, player)
                    ? InteractionResult.SUCCESS
                    : InteractionResult.CONSUME;
        }

        // On the local client, a plain use is answered by whatever startSpeakerModuleHold reports.
        if (level.isClientSide && player.isLocalPlayer()) {
            return DashPanelsExtraClient.startSpeakerModuleHold(level, player, this)
                    ? InteractionResult.SUCCESS
                    : InteractionResult.CONSUME;
        }

        return super.onUse(level, player);
    }

    @Override
    public ItemInteractionResult onItemUse(
            final ItemStack stack,
            final Level level,
            final Player player) {
        if (player.isShiftKeyDown()) {
            return this.ejectCassette(level, player)
                    ? ItemInteractionResult.SUCCESS
                    : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        if (GlaidensDynamicCompat.isCassette(stack)) {
            // Only the server changes contents; the client still returns SUCCESS.
            if (!level.isClientSide) {
                // An occupied slot rejects the insert but still returns SUCCESS, and the stack is
                // not touched.
                if (!this.cassette.isEmpty()) {
                    player.displayClientMessage(
                            Component.translatable("message.dashpanelsextra.speaker_occupied"),
                            true);
                    return ItemInteractionResult.SUCCESS;
                }

                // Exactly one item is taken from the held stack, whatever its size.
                this.cassette = stack.copyWithCount(1);
                stack.shrink(1);
                this.sync();
                player.displayClientMessage(
                        Component.translatable("message.dashpanelsextra.speaker_inserted"),
                        true);
            }

            return ItemInteractionResult.SUCCESS;
        }

        return super.onItemUse(stack, level, player);
    }

    /**
     * Returns true on both sides whenever a cassette is present, which lets the client report
     * success. Only the server stops playback, returns the item and syncs.
     */
    private boolean ejectCassette(final Level level, final Player player) {
        if (this.cassette.isEmpty()) {
            return false;
        }

        if (!level.isClientSide) {
            // Playback is stopped before the cassette is cleared, so no audio keeps running
            // without one.
            if (this.playing) {
                this.stopPlaying(level, this.getParentPos());
            }

            final ItemStack ejected = this.cassette.copy();
            // If the inventory cannot take the item, it is dropped at the player instead.
            if (!player.getInventory().add(ejected)) {
                player.drop(ejected, false);
            }

            this.cassette = ItemStack.EMPTY;
            this.sync();
            player.displayClientMessage(
                    Component.translatable("message.dashpanelsextra.speaker_ejected"),
                    true);
        }

        return true;
    }

    @Override
    public void setAnalog(final int signal) {
        // Only records the level; acting on it is deferred to the next server tick.
        this.redstonePowered = signal > 0;
    }

    @Override
    public void setNum(final List<Integer> values) {
        // Expects [volume, mode]. Shorter lists are ignored, and any extra entries are unused.
        if (values.size() < 2) {
            return;
        }

        // Out-of-range input is clamped: for example, [150, 7] becomes volume 100 and mode TOGGLE
        // (4).
        final int newVolume = Mth.clamp(values.getFirst(), 0, 100);
        final int newMode = Mth.clamp(values.get(1), MODE_REPEAT, MODE_TOGGLE);
        final boolean changedVolume = this.volume != newVolume;
        final boolean changedMode = this.mode != newMode;

        // An unchanged pair returns early with no click and no network update.
        if (!changedVolume && !changedMode) {
            return;
        }

        this.volume = newVolume;
        this.mode = newMode;
        // Any change clears pending queued plays.
        this.queuedCount = 0;

        if (this.parentBlockEntity != null && this.parentBlockEntity.getLevel() != null) {
            final Level level = this.parentBlockEntity.getLevel();
            // A volume change is applied to the live sound only while playing; otherwise it takes
            // effect on the next play.
            if (changedVolume && this.playing) {
                GlaidensDynamicCompat.setVolume(level, this.getParentPos(), this.volume);
            }

            // The click pitch is 1.25 for a mode change; for a volume-only change it is 0.9 +
            // volume/200, so volume 50 gives 1.15.
            level.playSound(
                    null,
                    this.getParentPos(),
                    SoundEvents.UI_BUTTON_CLICK.value(),
                    SoundSource.BLOCKS,
                    0.08F,
                    changedMode ? 1.25F : 0.90F + this.volume / 200.0F);
        }

        this.sync();
    }

    public void tick(final Level level, final BlockPos pos, final BlockState state) {
        this.lastRenderedVolume = this.renderedVolume;
        this.lastRenderedMode = this.renderedMode;
        // Runs on both sides. Lerping by 0.35 per tick takes the knob from 100 toward 0 as 65,
        // 42.25, 27.5 and so on.
        this.renderedVolume = org.joml.Math.lerp(this.renderedVolume, this.volume, 0.35F);
        this.renderedMode = org.joml.Math.lerp(this.renderedMode, this.mode, 0.45F);

        if (level.isClientSide) {
            return;
        }

        if (this.redstonePowered != this.wasPowered) {
            final boolean risingEdge = this.redstonePowered && !this.wasPowered;
            final boolean fallingEdge = !this.redstonePowered && this.wasPowered;
            // wasPowered is updated before the handler runs, so each edge is acted on once.
            this.wasPowered = this.redstonePowered;
            this.onRedstoneChanged(level, pos, risingEdge, fallingEdge);
            this.sync();
        }

        if (this.playing) {
            // While playing, the compat layer is touched every server tick.
            GlaidensDynamicCompat.touch(level, pos);
        }
    }

    private void onRedstoneChanged(
            final Level level,
            final BlockPos pos,
            final boolean risingEdge,
            final boolean fallingEdge) {
        // REPEAT follows the level: it starts a repeating play on the rising edge and stops on the
        // falling edge. Every other mode reacts only to rising edges.
        if (this.mode == MODE_REPEAT) {
            if (risingEdge) {
                this.startPlaying(level, pos, true, false);
            } else if (fallingEdge) {
                this.stopPlaying(level, pos);
            }

            return;
        }

        if (!risingEdge) {
            return;
        }

        switch (this.mode) {
            // STANDARD does nothing while already playing, because startPlaying returns early when
            // restart is false.
            case MODE_STANDARD -> this.startPlaying(level, pos, false, false);
            case MODE_QUEUE -> {
                if (!this.playing) {
                    this.startPlaying(level, pos, false, false);
                } else {
                    this.queuedCount++;
                }
            }
            // OVERRIDE restarts from the beginning, even mid-track.
            case MODE_OVERRIDE -> this.startPlaying(level, pos, false, true);
            case MODE_TOGGLE -> {
                if (this.playing) {
                    this.stopPlaying(level, pos);
                } else {
                    this.startPlaying(level, pos, false, false);
                }
            }
            default -> {
            }
        }
    }

    private void startPlaying(
            final Level level,
            final BlockPos pos,
            final boolean repeat,
            final boolean restart) {
        // Without restart, a play already in progress is left alone.
        if (this.playing && !restart) {
            return;
        }

        final String url = GlaidensDynamicCompat.getCassetteUrl(this.cassette);
        // An empty URL, for example from an empty cassette slot, means nothing starts and the
        // state stays as it was.
        if (url.isEmpty()) {
            return;
        }

        if (restart && this.playing) {
            GlaidensDynamicCompat.stop(level, pos);
        }

        // The start time is captured in a local so the end callback carries the value belonging to
        // this play.
        final long startTime = System.currentTimeMillis();
        this.startTime = startTime;
        if (GlaidensDynamicCompat.play(
                level,
                pos,
                url,
                startTime,
                this.volume,
                repeat,
                () -> this.onTrackEnded(level, pos, startTime))) {
            // playing becomes true only if the compat layer reports that playback started.
            this.playing = true;
        }
    }

    private void onTrackEnded(final Level level, final BlockPos pos, final long reportedStartTime) {
        // Stale callbacks are dropped: after an OVERRIDE restart stores a new startTime, the first
        // track's end report no longer matches.
        if (!this.playing || this.startTime != reportedStartTime) {
            return;
        }

        this.playing = false;
        this.startTime = 0L;
        // playing is already false here, so startPlaying is not blocked and the next queued play
        // begins.
        if (this.mode == MODE_QUEUE && this.queuedCount > 0) {
            this.queuedCount--;
            this.startPlaying(level, pos, false, false);
        }

        this.sync();
    }

    private void stopPlaying(final Level level, final BlockPos pos) {
        GlaidensDynamicCompat.stop(level, pos);
        this.playing = false;
        this.startTime = 0L;
        this.queuedCount = 0;
    }

    private void sync() {
        if (this.parentBlockEntity != null) {
            this.parentBlockEntity.networkUpdate(this.parentBlockEntity.getOrCreate());
        }
    }

    public int getVolume() {
        return this.volume;
    }

    public int getMode() {
        return this.mode;
    }

    public static String modeName(final int mode) {
        // Out-of-range ids are clamped first, so -3 names REPEAT and 9 names TOGGLE; STANDARD is
        // covered by the default branch.
        return switch (Mth.clamp(mode, MODE_REPEAT, MODE_TOGGLE)) {
            case MODE_REPEAT -> "REPEAT";
            case MODE_QUEUE -> "QUEUE";
            case MODE_OVERRIDE -> "OVERRIDE";
            case MODE_TOGGLE -> "TOGGLE";
            default -> "STANDARD";
        };
    }

    @Override
    public boolean saveData(final CompoundTag tag, final HolderLookup.Provider registries) {
        // An empty slot writes no cassette key at all.
        if (!this.cassette.isEmpty()) {
            tag.put("cassette", this.cassette.save(registries));
        }

        tag.putInt("mode", this.mode);
        tag.putInt("volume", this.volume);
        tag.putInt("queued_count", this.queuedCount);
        tag.putBoolean("redstone_powered", this.redstonePowered);
        tag.putBoolean("was_powered", this.wasPowered);
        tag.putBoolean("playing", this.playing);
        tag.putLong("start_time", this.startTime);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(final CompoundTag tag, final HolderLookup.Provider registries) {
        // An absent key reads as an empty compound, which parses to an empty stack.
        this.cassette = ItemStack.parseOptional(registries, tag.getCompound("cassette"));
        // An absent mode reads as 0, which is REPEAT; an absent volume falls back to 100.
        this.mode = Mth.clamp(tag.getInt("mode"), MODE_REPEAT, MODE_TOGGLE);
        this.volume = tag.contains("volume") ? Mth.clamp(tag.getInt("volume"), 0, 100) : 100;
        this.queuedCount = tag.getInt("queued_count");
        this.redstonePowered = tag.getBoolean("redstone_powered");
        this.wasPowered = tag.getBoolean("was_powered");
        this.playing = tag.getBoolean("playing");
        this.startTime = tag.getLong("start_time");
        // The knob values snap to the loaded state, so the knobs do not sweep after a load.
        this.renderedVolume = this.volume;
        this.lastRenderedVolume = this.volume;
        this.renderedMode = this.mode;
        this.lastRenderedMode = this.mode;
        return super.loadData(tag, registries);
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void render(
            final AbstractPanelBlockEntity panel,
            final PoseStack poseStack,
            final float partialTick,
            final MultiBufferSource bufferSource,
            final int packedLight,
            final int packedOverlay) {
        // Blends the previous and current tick values by partialTick for smooth knob motion
        // between ticks.
        final float visualVolume = Mth.lerp(partialTick, this.lastRenderedVolume, this.renderedVolume);
        final float visualMode = Mth.lerp(partialTick, this.lastRenderedMode, this.renderedMode);

        poseStack.pushPose();
        // Shifts the whole model so its geometry lines up with the module's placement; the outer
        // pushPose and the popPose at the end scope this shift.
        poseStack.translate(-5.5F / 16.0F, 0.0F, -5.5F / 16.0F);
        (this.redstonePowered
                        ? DashPanelsExtraClient.SPEAKER_MODULE_BASE_ON
                        : DashPanelsExtraClient.SPEAKER_MODULE_BASE_OFF)
                .render(
                        poseStack,
                        bufferSource,
                        RenderType.solid(),
                        packedLight);

        poseStack.pushPose();
        poseStack.translate(LOWER_KNOB_PIVOT_X, LOWER_KNOB_PIVOT_Y, LOWER_KNOB_PIVOT_Z);
        // Volume 0 to 100 maps to −135° to 135°, so 50 points straight up at 0°.
        poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.map(
                visualVolume,
                0.0F,
                100.0F,
                -135.0F,
                135.0F)));
        // The translate, rotate and translate-back sequence turns the knob about its pivot rather
        // than about the origin.
        poseStack.translate(-LOWER_KNOB_PIVOT_X, -LOWER_KNOB_PIVOT_Y, -LOWER_KNOB_PIVOT_Z);
        DashPanelsExtraClient.SPEAKER_MODULE_VOLUME_KNOB.render(
                poseStack,
                bufferSource,
                RenderType.solid(),
                packedLight);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(UPPER_KNOB_PIVOT_X, UPPER_KNOB_PIVOT_Y, UPPER_KNOB_PIVOT_Z);
        // Each mode step is 60°: REPEAT is −120°, STANDARD −60°, QUEUE 0° and TOGGLE 120°.
        poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.map(
                visualMode,
                MODE_REPEAT,
                MODE_TOGGLE,
                -120.0F,
                120.0F)));
        poseStack.translate(-UPPER_KNOB_PIVOT_X, -UPPER_KNOB_PIVOT_Y, -UPPER_KNOB_PIVOT_Z);
        DashPanelsExtraClient.SPEAKER_MODULE_MODE_KNOB.render(
                poseStack,
                bufferSource,
                RenderType.solid(),
                packedLight);
        poseStack.popPose();
        poseStack.popPose();
    }

    public VoxelShape getVoxelShape() {
        // The shape is 5 pixels wide, 6 tall, and spans 0.5 to 4.5 pixels in depth.
        return Block.box(0, 0, 0.5, 5, 6, 4.5);
    }
}
