/*
 * Makes a 4-by-4 panel module behave as a push button: a use by the local player on the client
 * presses it and opens the panel view for the parent block's position. A press starts a short
 * countdown that tick() runs down, easing the button toward a sunken offset and back up, with a
 * click on press and on release. render() draws a fixed base and a button model shifted by that
 * eased offset.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;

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

public final class PanelViewModule extends RectangularModule implements DashPanelsExtraLuaModule {
    private static final float PRESSED_OFFSET = -0.0125F;
    /**
     * Number of ticks the button stays down after the latest press.
     */
    private static final int PRESS_HOLD_TICKS = 4;

    /**
     * Eased offset; lastPressValue keeps the previous tick's value so render() can interpolate
     * between the two.
     */
    private float pressValue;
    private float lastPressValue;
    private int pressTicks;

    public PanelViewModule(int x, int y) {
        super(DashPanelsExtra.PANEL_VIEW_MODULE.get(), x, y, 4, 4);
        this.name = "panel_viewer";
    }

    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider registries) {
        boolean loaded = super.loadData(tag, registries);
        // Blank names and the older "panel_view" name are replaced with the default after the
        // parent has loaded.
        if (this.name == null || this.name.isBlank() || "panel_view".equals(this.name)) {
            this.name = "panel_viewer";
        }
        return loaded;
    }

    public void triggerPressAnimation() {
        // The click only sounds when the button was up; pressing during the hold just restarts the
        // countdown.
        if (this.pressTicks <= 0) {
            this.playButtonSound(true);
        }
        this.pressTicks = PRESS_HOLD_TICKS;
    }

    private void playButtonSound(boolean pressed) {
        if (this.parentBlockEntity == null || this.parentBlockEntity.getLevel() == null) {
            return;
        }
        Level level = this.parentBlockEntity.getLevel();
        level.playLocalSound(
                this.getParentPos(),
                pressed ? SoundEvents.STONE_BUTTON_CLICK_ON : SoundEvents.STONE_BUTTON_CLICK_OFF,
                SoundSource.BLOCKS,
                0.10F,
                1.0F,
                false
        );
    }

    @Override
    public InteractionResult onUse(Level level, Player player) {
        // Only the local player's client opens the view; the server and every other case return
        // CONSUME.
        if (level.isClientSide && player.isLocalPlayer() && this.parentBlockEntity != null) {
            this.triggerPressAnimation();
            DashPanelsExtraClient.openPanelView(this.parentBlockEntity.getBlockPos());
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.CONSUME;
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        this.lastPressValue = this.pressValue;
        if (this.pressTicks > 0) {
            this.pressTicks--;
            // Release click, played on the tick the countdown reaches zero.
            if (this.pressTicks == 0 && level.isClientSide) {
                this.playButtonSound(false);
            }
        }
        float target = this.pressTicks > 0 ? PRESSED_OFFSET : 0.0F;
        // Each tick halves the gap to the target: from 0, a held button goes -0.00625, then
        // -0.009375, and so on.
        this.pressValue = org.joml.Math.lerp(this.pressValue, target, 0.5F);
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void render(
            AbstractPanelBlockEntity panel,
            PoseStack poseStack,
            float partialTick,
            MultiBufferSource buffers,
            int light,
            int overlay
    ) {
        DashPanelsExtraClient.PANEL_VIEW_BASE.render(poseStack, buffers, RenderType.cutout(), light);
        poseStack.pushPose();
        // The base is drawn outside this pose, so only the button moves.
        poseStack.translate(0.0F, Mth.lerp(partialTick, this.lastPressValue, this.pressValue), 0.0F);
        DashPanelsExtraClient.PANEL_VIEW_BUTTON.render(poseStack, buffers, RenderType.cutout(), light);
        poseStack.popPose();
    }

    public VoxelShape getVoxelShape() {
        return Block.box(0.0, 0.0, 0.0, 4.0, 1.11, 4.0);
    }
}
