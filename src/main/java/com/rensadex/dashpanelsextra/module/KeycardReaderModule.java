/*
 * Implements a panel keycard reader. Using an inscribed keycard binds an unbound reader to that
 * inscription, sneak-using the matching card unbinds it, and any other use arms a swipe on the
 * server. Swipe progress arrives as integers through setNum. Reaching 100 ends the swipe and
 * starts a 10-tick accept or reject pulse, which tick counts down on the server. While an accepted
 * pulse runs, getAnalog reports 15. Persistent state goes through saveData/loadData, and changed()
 * pushes it to clients and neighbours. On the client, the card-slide animation lives in a static
 * map that the preview methods write and render eases toward.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.rensadex.dashpanelsextra.item.KeycardItem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import moth.boxxed.panels.api.module.io.IInput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.content.panel.normal.PanelBlock;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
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

import org.joml.Vector2i;

public final class KeycardReaderModule extends RectangularModule implements LegacyExternalUpdatable, IInput, DashPanelsExtraLuaModule {
    /**
     * Length of both the accept pulse and the reject indicator; on the server, tick decrements the
     * counter once per call.
     */
    private static final int PULSE_TICKS = 10;
    /**
     * Holds one eased animation per reader. The preview methods write it under a key built from
     * the module's own parent, and render reads it with a key built from its parent argument.
     */
    private static final Map<String, SwipeVisualState> CLIENT_SWIPE_STATES = new ConcurrentHashMap<>();

    /**
     * An empty string means the reader is unbound. The first non-sneaking server use of an unbound
     * reader stores the card's inscription here.
     */
    private String boundInscription = "";
    /**
     * Counts down the accept pulse. The rejectedTicks counter next to it does the same for the
     * reject indicator, and both are saved.
     */
    private int pulseTicks;
    private int rejectedTicks;
    /**
     * Server-side flag for a pending swipe; setNum ignores non-negative progress on the server
     * while this is false.
     */
    private boolean swipeArmed;
    /**
     * Decided when the swipe starts: on the server, by comparing against the bound inscription.
     */
    private boolean swipeAccepted;
    private int swipeProgress;
    /**
     * The transient fields below are client-only visual state and are never written by saveData.
     */
    private transient float swipePreview;
    private transient float renderedSwipePreview;
    private transient long lastRenderNanos;
    private transient boolean swipeLocallyControlled;
    private transient boolean swipeVisible;
    private transient boolean finishingSwipeVisual;
    /**
     * Blocks a new server swipe until setNum receives a negative value. It is not saved, so it
     * starts false after a load.
     */
    private transient boolean useLatched;

    public KeycardReaderModule(final int x, final int y) {
        super(DashPanelsExtra.KEYCARD_READER_MODULE.get(), x, y, 4, 6);
    }

    @Override
    public InteractionResult onUse(final Level level, final Player player) {
        // Item-specific interactions are handled in onItemUse so the held stack
        // can decide between binding, swipe animation, and bind clearing.
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemInteractionResult onItemUse(final ItemStack stack, final Level level, final Player player) {
        // Non-keycards fall through to the default block interaction.
        if (!(stack.getItem() instanceof KeycardItem)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        final Optional<String> optionalInscription = KeycardItem.getInscription(stack);
        // A blank card is consumed on both sides, but only the server plays the sound.
        if (optionalInscription.isEmpty()) {
            if (!level.isClientSide) play(level, SoundEvents.IRON_TRAPDOOR_OPEN, 0.45F);
            return ItemInteractionResult.CONSUME;
        }

        final String inscription = optionalInscription.get();
        // Unbinding happens only on the server and only with a card matching the bound
        // inscription; any other card just plays the sound.
        if (player.isShiftKeyDown()) {
            if (level.isClientSide) return ItemInteractionResult.CONSUME;
            if (!boundInscription.isEmpty() && boundInscription.equals(inscription)) {
                boundInscription = "";
                pulseTicks = 0;
                swipeArmed = false;
                swipeProgress = 0;
                changed(level);
                waxEffect(level, false);
            } else {
                play(level, SoundEvents.IRON_TRAPDOOR_OPEN, 0.45F);
            }
            return ItemInteractionResult.CONSUME;
        }

        // The client predicts acceptance for the animation and starts a hold only if none is
        // active; arming happens on the server.
        if (level.isClientSide) {
            swipeAccepted = boundInscription.isEmpty() || boundInscription.equals(inscription);
            if (!DashPanelsExtraClient.KEYCARD_READER_HOLD.isActive()
                    && DashPanelsExtraClient.startKeycardReaderHold(level, player, this)) {
                player.swing(InteractionHand.MAIN_HAND);
            }
            return ItemInteractionResult.CONSUME;
        }

        // Binding before the comparison makes the first swipe on an unbound reader always
        // accepted.
        if (boundInscription.isEmpty()) {
            boundInscription = inscription;
            waxEffect(level, true);
        }

        // Only one swipe at a time: uses during a latch, an armed swipe or an accept pulse are
        // swallowed.
        if (useLatched || swipeArmed || pulseTicks > 0) {
            return ItemInteractionResult.CONSUME;
        }

        useLatched = true;
        swipeAccepted = boundInscription.equals(inscription);
        swipeArmed = true;
        swipeProgress = 0;
        // Marks the block entity dirty only; clients are not synced until changed() runs.
        if (parentBlockEntity != null) parentBlockEntity.setChanged();
        play(level, SoundEvents.IRON_TRAPDOOR_OPEN, 1.15F);
        return ItemInteractionResult.CONSUME;
    }

    @Override
    public void setNum(final List<Integer> list) {
        // Only the first element is read; an empty list is ignored.
        if (list.isEmpty()) return;
        int progress = list.getFirst();
        final Level level = parentBlockEntity == null ? null : parentBlockEntity.getLevel();
        if (progress < 0) {
            // A negative value resets the swipe and releases the use latch.
            useLatched = false;
            final boolean wasSwiping = swipeArmed;
            swipeProgress = 0;
            // On the server, the swipe is disarmed, and clients are synced only if a swipe was
            // actually armed.
            if (level != null && !level.isClientSide()) {
                swipeArmed = false;
                if (wasSwiping) changed(level);
            } else if (!finishingSwipeVisual) {
                swipePreview = 0;
                renderedSwipePreview = 0;
                swipeLocallyControlled = false;
                swipeVisible = false;
                CLIENT_SWIPE_STATES.remove(clientVisualKey());
            }
            return;
        }
        // Clamps to 0..100, so 150 becomes 100 and 37 stays 37.
        progress = Math.max(0, Math.min(100, progress));

        // The client mirrors progress locally. tick never decrements client counters, so they
        // change again only when loadData applies synced data.
        if (level != null && level.isClientSide()) {
            swipeProgress = progress;
            if (progress >= 100) {
                if (swipeAccepted) pulseTicks = PULSE_TICKS;
                else rejectedTicks = PULSE_TICKS;
                swipePreview = 1;
                swipeVisible = true;
            } else if (!swipeLocallyControlled) {
                swipePreview = progress / 100f;
                swipeVisible = true;
            }
            return;
        }

        if (!swipeArmed) return;
        swipeProgress = progress;
        // For example, progress 100 on an accepted swipe sets pulseTicks to 10 (analog 15 for 10
        // ticks) with pitch 1.3. A rejected swipe sets rejectedTicks to 10 with pitch 0.65.
        if (progress >= 100) {
            swipeArmed = false;
            if (swipeAccepted) pulseTicks = PULSE_TICKS;
            else rejectedTicks = PULSE_TICKS;
            changed(level);
            play(level, SoundEvents.IRON_TRAPDOOR_CLOSE, swipeAccepted ? 1.3F : 0.65F);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public void setSwipePreview(float progress) {
        // Clamping 1.4 gives 1 and -0.2 gives 0. At 0, the eased state is reset so a new swipe
        // starts from the slot instead of easing back from an old position.
        swipePreview = Mth.clamp(progress, 0f, 1f);
        final SwipeVisualState state = CLIENT_SWIPE_STATES.computeIfAbsent(clientVisualKey(), ignored -> new SwipeVisualState());
        if (swipePreview <= 0f) {
            renderedSwipePreview = 0f;
            lastRenderNanos = System.nanoTime();
            finishingSwipeVisual = false;
            state.current = 0f;
            state.lastNanos = lastRenderNanos;
            state.finishing = false;
        }
        state.target = swipePreview;
        state.visible = true;
        swipeLocallyControlled = true;
        swipeVisible = true;
    }

    @OnlyIn(Dist.CLIENT)
    public void holdSwipePreviewAtEnd() {
        // Keeps the card at the end without the finishing flag, so render does not hide it.
        swipePreview = 1f;
        swipeVisible = true;
        finishingSwipeVisual = false;
        final SwipeVisualState state = CLIENT_SWIPE_STATES.computeIfAbsent(clientVisualKey(), ignored -> new SwipeVisualState());
        state.target = 1f;
        state.visible = true;
        state.finishing = false;
    }

    @OnlyIn(Dist.CLIENT)
    public void completeSwipePreview() {
        // Pin the preview at the end; the renderer hides it once it gets there.
        swipeLocallyControlled = false;
        swipePreview = 1f;
        swipeVisible = true;
        finishingSwipeVisual = true;
        final SwipeVisualState state = CLIENT_SWIPE_STATES.computeIfAbsent(clientVisualKey(), ignored -> new SwipeVisualState());
        state.target = 1f;
        state.visible = true;
        // The finishing flag is what tells render to hide the card once it reaches the end.
        state.finishing = true;
    }

    public void tick(final Level level, final BlockPos pos, final BlockState blockState) {
        // The two counters run independently. When each reaches zero, progress is reset and
        // changed() syncs clients and notifies neighbours so the indicator and analog output drop.
        if (!level.isClientSide && pulseTicks > 0) {
            pulseTicks--;
            if (pulseTicks == 0) {
                swipeProgress = 0;
                changed(level);
            }
        }
        if (!level.isClientSide && rejectedTicks > 0) {
            rejectedTicks--;
            if (rejectedTicks == 0) {
                swipeProgress = 0;
                changed(level);
            }
        }
    }

    @Override
    public int getAnalog() {
        // Only the accept pulse drives output; a rejected swipe reports 0.
        return pulseTicks > 0 ? 15 : 0;
    }

    @Override
    public boolean saveData(final CompoundTag nbt, final HolderLookup.Provider registries) {
        // Only the persistent server fields are saved; the transient visuals and useLatched are
        // not.
        nbt.putString("bound_inscription", boundInscription);
        nbt.putInt("pulse_ticks", pulseTicks);
        nbt.putInt("rejected_ticks", rejectedTicks);
        nbt.putBoolean("swipe_armed", swipeArmed);
        nbt.putInt("swipe_progress", swipeProgress);
        return super.saveData(nbt, registries);
    }

    @Override
    public boolean loadData(final CompoundTag nbt, final HolderLookup.Provider registries) {
        // Loaded values are sanitized and clamped: negative counters become 0 and progress is kept
        // within 0..100.
        boundInscription = KeycardItem.sanitize(nbt.getString("bound_inscription"));
        pulseTicks = Math.max(0, nbt.getInt("pulse_ticks"));
        rejectedTicks = Math.max(0, nbt.getInt("rejected_ticks"));
        swipeArmed = nbt.getBoolean("swipe_armed");
        swipeProgress = Math.max(0, Math.min(100, nbt.getInt("swipe_progress")));
        // The preview is rebuilt from synced progress unless a local swipe or finishing animation
        // owns it. For example, armed with progress 40 gives preview 0.4, visible. Any running
        // indicator hides the card.
        if (!swipeLocallyControlled && !finishingSwipeVisual) {
            swipePreview = swipeProgress / 100f;
            swipeVisible = pulseTicks <= 0 && rejectedTicks <= 0 && (swipeArmed || swipeProgress > 0);
        }
        return super.loadData(nbt, registries);
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void render(final AbstractPanelBlockEntity parent, final PoseStack poseStack,
                       final float pticks, final MultiBufferSource buffer,
                       final int combinedLight, final int combinedOverlay) {
        poseStack.pushPose();
        poseStack.translate(0.125, 0, 0.1875);
        DashPanelsExtraClient.KEYCARD_READER.render(poseStack, buffer, RenderType.solid(), combinedLight);

        if (rejectedTicks > 0 || pulseTicks > 0) {
            poseStack.pushPose();
            poseStack.translate(0, 2 / 640f, 0);
            // The reject indicator takes priority over the accept indicator if both counters are
            // running.
            final var indicator = rejectedTicks > 0
                    ? DashPanelsExtraClient.KEYCARD_READER_INDICATOR_REJECTED
                    : DashPanelsExtraClient.KEYCARD_READER_INDICATOR_ON;
            indicator.render(poseStack, buffer, RenderType.solid(), combinedLight);
            poseStack.popPose();
        }

        final SwipeVisualState swipeState = CLIENT_SWIPE_STATES.get(clientVisualKey(parent));
        if (swipeState != null && swipeState.visible) {
            final long now = System.nanoTime();
            // Ease the rendered card toward the target, independent of frame rate.
            final float elapsed = swipeState.lastNanos == 0L ? 0f : Mth.clamp((now - swipeState.lastNanos) / 1_000_000_000f, 0f, 0.05f);
            swipeState.lastNanos = now;
            // With 0.05 s elapsed, smoothing is 1 - e^-0.5, about 0.39, so the card closes about
            // 39% of the remaining gap that frame.
            final float smoothing = 1f - (float) Math.exp(-10f * elapsed);
            swipeState.current = Mth.lerp(smoothing, swipeState.current, swipeState.target);
            final float renderedPreview = Mth.clamp(swipeState.current, 0f, 1f);
            poseStack.pushPose();
            // Slide the card up to 6.5 px along Z.
            poseStack.translate(0, 0, renderedPreview * 6.5f / 16f);
            DashPanelsExtraClient.KEYCARD_READER_CARD.render(poseStack, buffer, RenderType.solid(), combinedLight);
            poseStack.popPose();
            // Uses 0.995 instead of exactly 1 because the easing only approaches the target
            // asymptotically.
            if (swipeState.finishing && renderedPreview > 0.995f) {
                // Hide the card once the finishing animation reaches the end.
                swipeState.finishing = false;
                swipeState.visible = false;
                finishingSwipeVisual = false;
                swipeVisible = false;
            }
        }

        poseStack.popPose();
    }

    public VoxelShape getVoxelShape() {
        return Block.box(0, 0, 0.5, 4, 2, 5.5);
    }

    /**
     * Does nothing without a parent. Otherwise it saves, sends a network update, notifies
     * neighbours and asks for a client block update, in that order.
     */
    private void changed(final Level level) {
        if (parentBlockEntity == null) return;
        parentBlockEntity.setChanged();
        parentBlockEntity.networkUpdate(parentBlockEntity.getOrCreate());
        final BlockPos pos = getParentPos();
        level.updateNeighborsAt(pos, level.getBlockState(pos).getBlock());
        level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), Block.UPDATE_CLIENTS);
    }

    @OnlyIn(Dist.CLIENT)
    private String clientVisualKey() {
        final Level level = parentBlockEntity == null ? null : parentBlockEntity.getLevel();
        final String dimension = level == null ? "unknown" : level.dimension().location().toString();
        final Vector2i pos = getPos();
        return dimension + "|" + getParentPos().asLong() + "|" + pos.x + "|" + pos.y;
    }

    @OnlyIn(Dist.CLIENT)
    private String clientVisualKey(final AbstractPanelBlockEntity parent) {
        final String dimension = parent.getLevel() == null ? "unknown" : parent.getLevel().dimension().location().toString();
        final Vector2i pos = getPos();
        return dimension + "|" + parent.getBlockPos().asLong() + "|" + pos.x + "|" + pos.y;
    }

    /**
     * The current value is the eased position, target is where it heads, and lastNanos of 0 means
     * it has not been rendered yet.
     */
    private static final class SwipeVisualState {
        private float current;
        private float target;
        private long lastNanos;
        private boolean visible;
        private boolean finishing;
    }

    /**
     * Plays a quiet (0.12 volume) block sound at the panel; the pitch tells the events apart.
     */
    private void play(final Level level, final SoundEvent sound, final float pitch) {
        level.playSound(null, getParentPos(), sound, SoundSource.BLOCKS, 0.12F, pitch);
    }

    /**
     * Spawns wax particles and plays the wax sound at the reader when a card
     * is bound or unbound.
     */
    private void waxEffect(final Level level, final boolean bind) {
        if (!(level instanceof ServerLevel serverLevel) || parentBlockEntity == null) return;

        final BlockPos ppos = getParentPos();
        final Direction panelFacing = parentBlockEntity.getBlockState().getValue(PanelBlock.FACING);

        // Works in pixel units. For example, a module at (2,3) of size 4x6 gives texX 4 and texZ
        // 10, so lx is 0.25 and lz is 0.625; facing NORTH then gives nx 0.75 and nz 0.375.
        final double texX = getPos().x + getSize().x * 0.5;
        final double texZ = getPos().y + getSize().y * 0.5 + 4;
        // Rotate the module-local position into block space for the panel's facing.
        final double lx = texX / 16, lz = texZ / 16;
        final double nx, nz;
        switch (panelFacing) {
            case NORTH -> { nx = 1 - lx; nz = 1 - lz; }
            case EAST -> { nx = lz; nz = 1 - lx; }
            case WEST -> { nx = 1 - lz; nz = lx; }
            // SOUTH and vertical facings fall to the identity mapping.
            default -> { nx = lx; nz = lz; }
        }

        final double px = ppos.getX() + nx;
        final double py = ppos.getY() + 0.75 + 0.0753125;
        final double pz = ppos.getZ() + nz;

        // Sends seven particles with a small horizontal spread around the computed point.
        serverLevel.sendParticles(
                bind ? ParticleTypes.WAX_ON : ParticleTypes.WAX_OFF,
                px, py, pz,
                7, 0.034375, 0.012, 0.034375, 0.004);

        serverLevel.playSound(null, px, py, pz,
                bind ? SoundEvents.HONEYCOMB_WAX_ON : SoundEvents.AXE_WAX_OFF,
                SoundSource.BLOCKS, 1.0F, 1.0F);
    }
}
