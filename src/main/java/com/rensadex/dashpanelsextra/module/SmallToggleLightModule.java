/*
 * A 2x2 panel light that toggles on and off when used and outputs an analog level of 15 when on
 * and 0 when off. Dye items recolour it. The on flag and the colour are saved to the tag and
 * pushed out through the parent block entity on the server side. Rendering draws a base model,
 * then a body and glass chosen by state and tinted with the dye colour. The glass is squashed
 * downward by a press animation that is driven by wall-clock time rather than partialTick.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;

import moth.boxxed.panels.api.module.io.IInput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.index.PanelRendertypes;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class SmallToggleLightModule extends RectangularModule implements IInput, DashPanelsExtraLuaModule {
    /**
     * How far, in pixels, the top of the glass sinks at full progress; it is divided by the glass
     * height to get a vertical scale factor.
     */
    private static final float BUTTON_TRAVEL_PIXELS = 0.5F;
    /**
     * Progress units per second, so a full press or release takes about 1 / 3.75 ≈ 0.27 s.
     */
    private static final float BUTTON_ANIMATION_SPEED = 3.75F;

    private boolean active;
    private DyeColor color = DyeColor.WHITE;
    /**
     * These three fields are client-side animation state only; they are not saved or synced, and
     * until the first render the progress snaps straight to the target.
     */
    private boolean visualInitialized;
    private float visualProgress;
    private long lastVisualNanos;

    public SmallToggleLightModule(final int x, final int y) {
        super(
                DashPanelsExtra.SMALL_TOGGLE_LIGHT_MODULE.get(),
                x,
                y,
                2,
                2);
    }

    @Override
    public InteractionResult onUse(final Level level, final Player player) {
        // The flip runs on both sides so the client shows the new state at once; only the server
        // plays the click and sends the update.
        this.active = !this.active;

        if (!level.isClientSide) {
            level.playSound(
                    null,
                    this.getParentPos(),
                    this.active
                            ? SoundEvents.STONE_BUTTON_CLICK_ON
                            : SoundEvents.STONE_BUTTON_CLICK_OFF,
                    SoundSource.BLOCKS,
                    0.1F,
                    1.0F);
            this.sync();
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public int getAnalog() {
        // There are no intermediate levels: the output is either full strength or nothing.
        return this.active ? 15 : 0;
    }

    @Override
    public boolean saveData(final CompoundTag tag, final HolderLookup.Provider registries) {
        tag.putBoolean("active", this.active);
        tag.putInt("color", this.color.getId());
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(final CompoundTag tag, final HolderLookup.Provider registries) {
        this.active = tag.getBoolean("active");
        // A tag without a colour key loads as white.
        this.color = tag.contains("color")
                ? DyeColor.byId(tag.getInt("color"))
                : DyeColor.WHITE;
        return super.loadData(tag, registries);
    }

    @Override
    public ItemInteractionResult onItemUse(final ItemStack stack, final Level level, final Player player) {
        // Any dye recolours the light; the held stack is left unchanged.
        if (stack.getItem() instanceof final DyeItem dyeItem) {
            this.color = dyeItem.getDyeColor();
            this.sync();
            return ItemInteractionResult.SUCCESS;
        }

        return super.onItemUse(stack, level, player);
    }

    private void sync() {
        // Without an attached panel there is nothing to send, so the call does nothing.
        if (this.parentBlockEntity != null) {
            this.parentBlockEntity.networkUpdate(this.parentBlockEntity.getOrCreate());
        }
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
        DashPanelsExtraClient.SMALL_TOGGLE_LIGHT_BASE.render(
                poseStack,
                bufferSource,
                RenderType.solid(),
                packedLight);

        final float targetProgress = this.active ? 1.0F : 0.0F;
        final long now = System.nanoTime();

        if (!this.visualInitialized) {
            this.visualProgress = targetProgress;
            this.visualInitialized = true;
            this.lastVisualNanos = now;
        } else {
            // The elapsed time is capped at 0.25 s, so one frame moves progress by at most 0.9375;
            // at 60 fps, a 0.0167 s frame gives a step of about 0.0625.
            final float seconds = Math.min((now - this.lastVisualNanos) / 1_000_000_000.0F, 0.25F);
            this.lastVisualNanos = now;
            this.visualProgress = approach(
                    this.visualProgress,
                    targetProgress,
                    seconds * BUTTON_ANIMATION_SPEED);
        }

        // Eases the linear progress, so the glass starts and stops its travel gently.
        final float easedProgress = smoothStep(this.visualProgress);
        // The lit bulb draws at full-bright packed light and ignores the light around it.
        final int bulbLight = this.active ? LightTexture.FULL_BRIGHT : packedLight;
        final RenderType bulbRenderType = this.active
                ? PanelRendertypes.TRANSLUCENT_GLOW
                : RenderType.translucent();
        // The on and off glass models differ in bottom edge and height, so the pivot and the scale
        // divisor follow the current state.
        final float glassBottomPixels = this.active ? 0.9F : 1.0F;
        final float glassHeightPixels = this.active ? 1.2F : 1.0F;
        // Fully pressed while on: 1 − 0.5 / 1.2 ≈ 0.583. Fully pressed while off: 1 − 0.5 / 1.0 =
        // 0.5. The 0.35 floor never binds with these constants.
        final float glassScaleY = Mth.clamp(
                1.0F - easedProgress * BUTTON_TRAVEL_PIXELS / glassHeightPixels,
                0.35F,
                1.0F);

        (this.active
                ? DashPanelsExtraClient.SMALL_TOGGLE_LIGHT_ON_BODY
                : DashPanelsExtraClient.SMALL_TOGGLE_LIGHT_OFF_BODY)
                .render(
                        poseStack,
                        bufferSource,
                        bulbRenderType,
                        bulbLight,
                        this.color.getTextureDiffuseColor());

        poseStack.pushPose();
        // The translate, scale and translate-back sequence keeps the plane at the glass bottom
        // fixed, so only the top of the glass moves down.
        poseStack.translate(0.0F, glassBottomPixels / 16.0F, 0.0F);
        poseStack.scale(1.0F, glassScaleY, 1.0F);
        poseStack.translate(0.0F, -glassBottomPixels / 16.0F, 0.0F);
        (this.active
                ? DashPanelsExtraClient.SMALL_TOGGLE_LIGHT_ON_GLASS
                : DashPanelsExtraClient.SMALL_TOGGLE_LIGHT_OFF_GLASS)
                .render(
                        poseStack,
                        bufferSource,
                        bulbRenderType,
                        bulbLight,
                        this.color.getTextureDiffuseColor());
        poseStack.popPose();
    }

    /**
     * Steps value toward target by at most step and never overshoots; a value already equal to the
     * target is returned unchanged.
     */
    private static float approach(final float value, final float target, final float step) {
        if (value < target) {
            return Math.min(value + step, target);
        }

        if (value > target) {
            return Math.max(value - step, target);
        }

        return value;
    }

    private static float smoothStep(final float value) {
        final float clamped = Mth.clamp(value, 0.0F, 1.0F);
        // Computes 6t⁵ − 15t⁴ + 10t³ on the clamped input. For example, t = 0.5 gives 0.5 and t =
        // 0.25 gives about 0.104.
        return clamped * clamped * clamped * (clamped * (clamped * 6.0F - 15.0F) + 10.0F);
    }

    public VoxelShape getVoxelShape() {
        // Block.box takes pixel units, so this is a 2×1×2-pixel footprint.
        return Block.box(0, 0, 0, 2, 1, 2);
    }
}
