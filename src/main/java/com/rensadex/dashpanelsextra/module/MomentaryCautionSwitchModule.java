/*
 * A 3 by 3 momentary push button that reports analog 15 while pressed and 0 otherwise. A click on
 * the client starts the shared momentary-switch hold interaction, and the pressed flag changes
 * only in setNum. Each tick eases the button cap's depth toward the pressed or rest position, and
 * render interpolates that depth.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import moth.boxxed.panels.api.module.interaction.ModuleHoldInteraction;
import moth.boxxed.panels.api.module.io.IInput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.index.PanelHoldInteractions;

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

public final class MomentaryCautionSwitchModule extends RectangularModule implements IInput, LegacyExternalUpdatable, DashPanelsExtraLuaModule {
    /**
     * Depth of a full press in block units, 0.484 px; the cap moves down by this amount.
     */
    private static final float MAX_DEPRESS = 0.03025F;

    private boolean pressed;
    private float pressValue;
    private float lastPressValue;

    public MomentaryCautionSwitchModule(final int x, final int y) {
        super(DashPanelsExtra.MOMENTARY_CAUTION_SWITCH_MODULE.get(), x, y, 3, 3);
    }

    @Override
    public InteractionResult onUse(final Level level, final Player player) {
        // A new hold starts only when none is already active, so a click during an active hold
        // falls through to the parent.
        if (level.isClientSide && player.isLocalPlayer() && !PanelHoldInteractions.MOMENTARY_SWITCH.isActive()) {
            ((ModuleHoldInteraction) PanelHoldInteractions.MOMENTARY_SWITCH).startHold(level, player, this);
            return InteractionResult.SUCCESS;
        }
        return super.onUse(level, player);
    }

    @Override
    public int getAnalog() {
        return this.pressed ? 15 : 0;
    }

    public void tick(final Level level, final BlockPos pos, final BlockState state) {
        // Each tick halves the gap to the target: from rest, a press gives -0.015125, then
        // -0.0226875. This runs on both sides with no side check.
        final float target = this.pressed ? -MAX_DEPRESS : 0F;
        this.lastPressValue = this.pressValue;
        this.pressValue = org.joml.Math.lerp(this.pressValue, target, 0.5F);
    }

    @Override
    public boolean saveData(final CompoundTag tag, final HolderLookup.Provider registries) {
        tag.putBoolean("pressed", this.pressed);
        tag.putFloat("pressValue", this.pressValue);
        tag.putFloat("lastPressValue", this.lastPressValue);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(final CompoundTag tag, final HolderLookup.Provider registries) {
        // Missing keys read as false and 0, leaving the button released and at rest.
        this.pressed = tag.getBoolean("pressed");
        this.pressValue = tag.getFloat("pressValue");
        this.lastPressValue = tag.getFloat("lastPressValue");
        return super.loadData(tag, registries);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(
        final AbstractPanelBlockEntity panel,
        final PoseStack poseStack,
        final float partialTick,
        final MultiBufferSource bufferSource,
        final int packedLight,
        final int packedOverlay
    ) {
        DashPanelsExtraClient.MOMENTARY_CAUTION_SWITCH_BASE.render(poseStack, bufferSource, RenderType.solid(), packedLight);
        poseStack.pushPose();
        // The cap is shifted on Y by the press depth interpolated between the last two ticks,
        // while the base drawn above stays fixed.
        poseStack.translate(0, Mth.lerp(partialTick, this.lastPressValue, this.pressValue), 0);
        DashPanelsExtraClient.MOMENTARY_CAUTION_SWITCH_BUTTON.render(poseStack, bufferSource, RenderType.solid(), packedLight);
        poseStack.popPose();
    }

    @Override
    public void setNum(final List<Integer> values) {
        // Only a first value of exactly 1 counts as pressed; an empty list, 0, 2 or any other
        // value releases the button.
        final boolean nowPressed = !values.isEmpty() && values.get(0) == 1;
        // Repeating the current state returns early, so no sound plays.
        if (this.pressed == nowPressed) {
            return;
        }

        this.pressed = nowPressed;
        // The click sound needs a parent with a level and plays at volume 0.1, with the on click
        // for a press and the off click for a release.
        if (this.parentBlockEntity != null && this.parentBlockEntity.getLevel() != null) {
            this.parentBlockEntity.getLevel().playSound(
                null,
                this.getParentPos(),
                this.pressed ? SoundEvents.STONE_BUTTON_CLICK_ON : SoundEvents.STONE_BUTTON_CLICK_OFF,
                SoundSource.BLOCKS,
                0.1F,
                1F
            );
        }
    }

    public VoxelShape getVoxelShape() {
        return Block.box(0, 0, 0, 3, 1, 3);
    }
}
