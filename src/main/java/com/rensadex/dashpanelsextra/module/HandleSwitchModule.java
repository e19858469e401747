/*
 * Two-state lever module that outputs analog 15 when on and 0 when off, and persists that state
 * under "active". On the client, a use by the local player goes to a client-side hold handler;
 * otherwise the parent class handles it. Numeric input can also switch it, with a click sound on
 * change. Rendering moves a progress value from 0 to 1 toward the current state at a capped rate
 * and draws the model frame matching that progress.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import moth.boxxed.panels.api.module.io.IInput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class HandleSwitchModule extends RectangularModule implements LegacyExternalUpdatable, IInput, DashPanelsExtraLuaModule {
    /**
     * Progress per second, so a full swing takes about 1/6 s.
     */
    private static final float HANDLE_ANIMATION_SPEED = 6.0F;

    private boolean active;
    /**
     * The three visual fields are client-only and never saved.
     */
    private boolean visualInitialized;
    private float visualProgress;
    private long lastVisualNanos;

    public HandleSwitchModule(final int x, final int y) {
        super(DashPanelsExtra.HANDLE_SWITCH_MODULE.get(), x, y, 3, 3);
    }

    @Override
    public InteractionResult onUse(final Level level, final Player player) {
        // Only the local player's client-side use starts a hold; server and other cases fall back
        // to the parent.
        if (level.isClientSide && player.isLocalPlayer()) {
            return DashPanelsExtraClient.startHandleSwitchHold(level, player, this) ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
        }
        return super.onUse(level, player);
    }

    public void tick(final Level level, final BlockPos pos, final BlockState state) {
    }

    public boolean isActive() {
        return this.active;
    }

    @Override
    public void setNum(final List<Integer> values) {
        if (values.isEmpty()) return;
        // Only the first value counts: [7] turns it off, [8, 0] turns it on.
        this.setActive(values.getFirst() >= 8, true);
    }

    private void setActive(final boolean newActive, final boolean playSound) {
        // Returning when unchanged stops repeated inputs from replaying the click.
        if (this.active == newActive) return;
        this.active = newActive;

        if (playSound && this.parentBlockEntity != null && this.parentBlockEntity.getLevel() != null) {
            // Plays at the parent position with a slightly higher pitch, 0.6, when turning on than
            // when turning off, 0.5.
            this.parentBlockEntity.getLevel().playSound(
                    null,
                    this.getParentPos(),
                    SoundEvents.LEVER_CLICK,
                    SoundSource.BLOCKS,
                    0.1F,
                    this.active ? 0.6F : 0.5F
            );
        }
    }

    @Override
    public int getAnalog() {
        return this.active ? 15 : 0;
    }

    @Override
    public boolean saveData(final CompoundTag tag, final HolderLookup.Provider registries) {
        tag.putBoolean("active", this.active);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(final CompoundTag tag, final HolderLookup.Provider registries) {
        // The visual fields are left alone, so an already drawn switch animates toward the loaded
        // state.
        this.active = tag.getBoolean("active");
        return super.loadData(tag, registries);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(final AbstractPanelBlockEntity panel, final PoseStack poseStack, final float partialTick, final MultiBufferSource bufferSource, final int packedLight, final int packedOverlay) {
        float targetProgress = this.active ? 1.0F : 0.0F;
        long now = System.nanoTime();

        // The first render snaps to the state so a loaded switch does not swing on appear.
        if (!this.visualInitialized) {
            this.visualProgress = targetProgress;
            this.visualInitialized = true;
            this.lastVisualNanos = now;
        } else {
            // Elapsed time is capped at 0.25 s, a step of 1.5 which still finishes any swing; a
            // 1/60 s frame gives a step of 0.1.
            float seconds = Math.min((now - this.lastVisualNanos) / 1_000_000_000.0F, 0.25F);
            this.lastVisualNanos = now;
            this.visualProgress = approach(this.visualProgress, targetProgress, seconds * HANDLE_ANIMATION_SPEED);
        }

        DashPanelsExtraClient.handleSwitchFrame(this.visualProgress).render(poseStack, bufferSource, RenderType.solid(), packedLight);
    }

    private static float approach(final float value, final float target, final float step) {
        // Clamping to the target means the value never overshoots, whichever side it starts on.
        if (value < target) return Math.min(value + step, target);
        if (value > target) return Math.max(value - step, target);
        return value;
    }

    public VoxelShape getVoxelShape() {
        return Block.box(0, 0, 0, 3, 1, 3);
    }
}
