/*
 * Base for panel toggle modules that flip an on/off state when used, give redstone strength 15 or
 * 0, and save that state. They draw a fixed base model plus a moving part that eases between off
 * and on over 0.34 seconds. onUse changes the state and, on the server only, plays a click, marks
 * the panel changed, sends a network update and notifies neighbours. render calls updateVisual,
 * which tracks progress by wall-clock time, and passes that progress to the subclass's
 * transformMovingPart. Subclasses supply both models, the transform and the collision shape.
 */
package com.rensadex.dashpanelsextra.module;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import moth.boxxed.panels.api.module.ModuleType;
import moth.boxxed.panels.api.module.io.IInput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.util.PreLoadedModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

abstract class AnimatedToggleModule extends RectangularModule implements IInput, DashPanelsExtraLuaModule {
    /**
     * Length of one full swing; reversing mid-swing starts a new motion of this length from the
     * current position.
     */
    private static final float MOTION_SECONDS = 0.34F;

    /**
     * The real toggle state, saved and synced. The visual fields below are only per-instance
     * render state and are never saved.
     */
    private boolean active;
    private boolean visualInitialized;
    private boolean visualTarget;
    /**
     * Progress at the moment the current motion began; it is interpolated toward visualTarget.
     */
    private float visualStart;
    private float visualProgress;
    private long motionStartedNanos;

    protected AnimatedToggleModule(ModuleType<?> type, int x, int y, int width, int depth) {
        super(type, x, y, width, depth);
    }

    @Override
    public final InteractionResult onUse(Level level, Player player) {
        // Flips on whichever side runs onUse; the sound and syncing below happen only on the
        // server.
        active = !active;

        if (!level.isClientSide) {
            // A null player plays the sound to everyone nearby, and the pitch is slightly higher
            // when switching on.
            level.playSound(null, getParentPos(), SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.16F,
                    active ? 0.62F : 0.52F);

            if (parentBlockEntity != null) {
                parentBlockEntity.setChanged();
                parentBlockEntity.networkUpdate(parentBlockEntity.getOrCreate());
                // Neighbours are notified so that redstone reading getAnalog sees the new
                // strength.
                level.updateNeighborsAt(getParentPos(), level.getBlockState(getParentPos()).getBlock());
            }
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public final int getAnalog() {
        return active ? 15 : 0;
    }

    @Override
    public final boolean saveData(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putBoolean("active", active);
        return super.saveData(tag, provider);
    }

    @Override
    public final boolean loadData(CompoundTag tag, HolderLookup.Provider provider) {
        // A missing key reads as false, so an unsaved module loads in the off state.
        active = tag.getBoolean("active");
        return super.loadData(tag, provider);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public final void render(AbstractPanelBlockEntity panel, PoseStack stack, float partialTicks,
                             MultiBufferSource source, int light, int overlay) {
        float progress = updateVisual();

        baseModel().render(stack, source, RenderType.solid(), light);

        // The moving part's transform is pushed and popped so it does not leak into later
        // rendering.
        stack.pushPose();
        transformMovingPart(stack, progress);
        movingModel().render(stack, source, RenderType.solid(), light);
        stack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private float updateVisual() {
        long now = System.nanoTime();
        float target = active ? 1.0F : 0.0F;

        // The first render snaps to the current state instead of animating from 0, so a module
        // loaded while on looks on straight away.
        if (!visualInitialized) {
            visualInitialized = true;
            visualTarget = active;
            visualProgress = target;
            visualStart = target;
            motionStartedNanos = now;
            return visualProgress;
        }

        // On a state change, the current position is frozen as the new start and the timer
        // restarts. For example, after switching on, a switch back off at 0.17 s (progress 0.5)
        // animates from 0.5 down to 0.
        if (visualTarget != active) {
            visualProgress = sample(now);
            visualStart = visualProgress;
            visualTarget = active;
            motionStartedNanos = now;
        }

        visualProgress = sample(now);
        return visualProgress;
    }

    private float sample(long now) {
        // Elapsed time as a fraction of the swing; the clamp holds progress at the end once the
        // motion is over.
        float t = Mth.clamp((now - motionStartedNanos) / 1_000_000_000.0F / MOTION_SECONDS, 0.0F, 1.0F);
        // Smoothstep easing 3t² − 2t³ starts and stops with zero speed; for example t = 0.25 gives
        // 0.15625.
        float eased = t * t * (3.0F - 2.0F * t);
        return Mth.lerp(eased, visualStart, visualTarget ? 1.0F : 0.0F);
    }

    protected abstract PreLoadedModel baseModel();

    protected abstract PreLoadedModel movingModel();

    protected abstract void transformMovingPart(PoseStack stack, float progress);

    public abstract VoxelShape getVoxelShape();

    /**
     * Rotates about a pivot given in pixels by moving to the pivot, rotating, and moving back.
     */
    protected static void rotateX(PoseStack stack, float pivotX, float pivotY, float pivotZ, float angleDegrees) {
        stack.translate(pivotX / 16.0F, pivotY / 16.0F, pivotZ / 16.0F);
        stack.mulPose(Axis.XP.rotationDegrees(angleDegrees));
        stack.translate(-pivotX / 16.0F, -pivotY / 16.0F, -pivotZ / 16.0F);
    }
}
