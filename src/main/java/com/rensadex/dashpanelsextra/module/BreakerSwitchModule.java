/*
 * Panel breaker switch that a player toggles by hand and setNum can switch directly. A rising edge
 * on its reset input trips it off. It exposes two named channels: "output" reads 15 or 0, and
 * "reset" takes input. setActive is the single place where the state changes; on the server it
 * also plays the on or off sound, marks the panel changed, syncs it and notifies neighbours. On
 * the client, render moves the lever toward its target at a fixed rate based on wall-clock time
 * and draws the frame model for that progress.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.function.BiConsumer;

import moth.boxxed.panels.api.module.io.IMultiInput;
import moth.boxxed.panels.api.module.io.IMultiOutput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class BreakerSwitchModule
        extends RectangularModule
        implements IMultiInput,
        IMultiOutput,
        LegacyExternalUpdatable,
        DashPanelsExtraLuaModule {
    /**
     * Progress units per second, so a full 0-to-1 swing takes about 0.17 s.
     */
    private static final float ANIMATION_SPEED = 6.0F;

    private boolean active;
    /**
     * The reset power seen on the last call, used for edge detection; it is not saved.
     */
    private boolean resetPowered;
    private boolean visualInitialized;
    private float visualProgress;
    /**
     * Time of the previous render, so the animation steps by real elapsed time.
     */
    private long lastVisualNanos;

    public BreakerSwitchModule(int x, int y) {
        // Two columns wide and three rows deep.
        super(DashPanelsExtra.BREAKER_SWITCH_MODULE.get(), x, y, 2, 3);
    }

    @Override
    public InteractionResult onUse(Level level, Player player) {
        setActive(!active, level, true);
        return InteractionResult.SUCCESS;
    }

    // A rising reset signal trips the breaker off.
    public void setAnalog(int value) {
        // Trips only when reset goes from unpowered to powered while the breaker is on. Holding
        // reset high does not trip it again after it is switched back on; reset must drop to 0 and
        // rise again.
        boolean powered = value > 0;

        if (powered && !resetPowered && active) {
            Level level = parentBlockEntity == null
                    ? null
                    : parentBlockEntity.getLevel();
            setActive(false, level, true);
        }

        // Updated even when nothing trips, so the next call compares against the true previous
        // level.
        resetPowered = powered;
    }

    @Override
    public void getValues(BiConsumer<String, IMultiInput.AnalogResult> builder) {
        // "reset" is input-only, so reading it always gives 0.
        builder.accept("output", () -> active ? 15 : 0);
        builder.accept("reset", () -> 0);
    }

    @Override
    public void setValues(BiConsumer<String, IMultiOutput.AnalogRunnable> builder) {
        builder.accept("reset", this::setAnalog);
        // Writes to "output" are accepted and ignored.
        builder.accept("output", value -> { });
    }

    @Override
    public void setNum(List<Integer> args) {
        if (!args.isEmpty()) {
            // The first argument decides: 8 or more switches on and below 8 switches off. An empty
            // list does nothing.
            setActive(args.getFirst() >= 8, parentBlockEntity == null
                    ? null
                    : parentBlockEntity.getLevel(), true);
        }
    }

    private void setActive(boolean value, Level level, boolean playSound) {
        // Setting the same value again returns early, so there is no repeated sound or update.
        if (active == value) {
            return;
        }

        active = value;

        // On the client, or with no level, only the local state changes.
        if (level == null || level.isClientSide) {
            return;
        }

        if (playSound) {
            level.playSound(null, getParentPos(),
                    active
                            ? DashPanelsExtra.BREAKER_SWITCH_ON.get()
                            : DashPanelsExtra.BREAKER_SWITCH_OFF.get(),
                    SoundSource.BLOCKS, 0.7F, 1.0F);
        }

        if (parentBlockEntity != null) {
            parentBlockEntity.setChanged();
            parentBlockEntity.networkUpdate(parentBlockEntity.getOrCreate());
            // Neighbours are notified so that redstone readers see the new output strength.
            level.updateNeighborsAt(getParentPos(),
                    level.getBlockState(getParentPos()).getBlock());
        }
    }

    @Override
    public boolean saveData(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putBoolean("active", active);
        return super.saveData(tag, provider);
    }

    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider provider) {
        // resetPowered is not restored, so after loading, the first powered reset counts as a
        // rising edge.
        active = tag.getBoolean("active");
        return super.loadData(tag, provider);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity panel, PoseStack stack,
                       float partialTicks, MultiBufferSource source,
                       int light, int overlay) {
        float target = active ? 1.0F : 0.0F;
        long now = System.nanoTime();

        // The first frame snaps to the current state instead of animating.
        if (!visualInitialized) {
            visualProgress = target;
            visualInitialized = true;
        } else {
            // Elapsed time is capped at 0.25 s. At 60 fps one frame is about 0.0167 s, which is
            // about 0.1 progress, so a swing takes about 10 frames.
            float elapsed = Math.min((now - lastVisualNanos) / 1_000_000_000.0F, 0.25F);
            float motion = elapsed * ANIMATION_SPEED;
            // Moves toward the target by at most one step and clamps at the target, so it never
            // overshoots.
            visualProgress = visualProgress < target
                    ? Math.min(target, visualProgress + motion)
                    : Math.max(target, visualProgress - motion);
        }
        lastVisualNanos = now;

        stack.pushPose();
        // Shift the switch half a pixel along Z.
        stack.translate(0.0F, 0.0F, 0.5F / 16.0F);
        // A frame model is chosen by progress instead of the part being rotated by hand.
        DashPanelsExtraClient.breakerSwitchFrame(visualProgress).render(stack, source, RenderType.solid(), light);
        stack.popPose();
    }

    public VoxelShape getVoxelShape() {
        // 2.5 by 3 pixels and 1 pixel tall, reaching a quarter pixel past both x edges of the
        // 2-column footprint.
        return Block.box(-0.25, 0.0, 0.0, 2.25, 1.0, 3.0);
    }
}
