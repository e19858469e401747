/*
 * A two-axis stick with a trigger, working as a multi-value panel input. Using it on the local
 * client starts a hold through the client class. Values arrive through setNum as X and Y
 * percentages plus a trigger flag, and getValues splits each axis into directional 0 to 15
 * outputs. Each tick eases render copies halfway toward the targets while keeping the previous
 * ones. Render interpolates these with partialTick and poses the base, bar, rubber, rod and handle
 * parts around fixed pivots. Save and load carry both the target and render state.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;
import java.util.function.BiConsumer;

import moth.boxxed.panels.api.module.io.IMultiInput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class YokeModule extends RectangularModule implements LegacyExternalUpdatable, IMultiInput, DashPanelsExtraLuaModule {
    /**
     * Pivot in block units (1.5, 1.5 and 2 pixels) for the bar, rubber and rod; render moves
     * there, rotates about X, then moves back.
     */
    private static final float BAR_PIVOT_X = 0.09375f;
    private static final float BAR_PIVOT_Y = 0.09375f;
    private static final float BAR_PIVOT_Z = 0.125f;
    private static final float HANDLE_PIVOT_X = 0.09375f;
    private static final float HANDLE_PIVOT_Y = 0.41125f;
    private static final float HANDLE_PIVOT_Z = -0.11125f;
    /**
     * Angles at full deflection: with y at 1 the bar pitches 10 degrees, the rubber 4 and the
     * handle rolls 25 at full x.
     */
    private static final float MAX_BAR_PITCH_DEGREES = 10f;
    private static final float MAX_RUBBER_PITCH_DEGREES = 4f;
    private static final float MAX_HANDLE_ROLL_DEGREES = 25f;
    /**
     * The handle slides up to one pixel along z with the stick's y.
     */
    private static final float MAX_HANDLE_TRAVEL = 1f / 16f;
    private static final float HANDLE_FORWARD_OFFSET = -3f / 64f;
    private static final float HANDLE_DOWN_OFFSET = -2f / 64f;
    /**
     * Negative y tilts less, so y of -1 pitches the bar only -7.5 degrees.
     */
    private static final float FORWARD_PITCH_SCALE = 0.75f;
    /**
     * 2/64 of a block, half a pixel, applied on x and z to the whole model.
     */
    private static final float MODULE_ALIGN_OFFSET = 2f / 64f;

    /**
     * Target axes, kept within -1 to 1 by setNum and loadData.
     */
    private float stickX;
    private float stickY;
    private boolean triggered;
    /**
     * Previous-tick copies of the eased render values, blended with the current ones in render.
     */
    private float lastRenderStickX;
    private float lastRenderStickY;
    private float lastRenderTriggered;
    private float renderStickX;
    private float renderStickY;
    private float renderTriggered;

    public YokeModule(int x, int y) {
        super(DashPanelsExtra.YOKE_MODULE.get(), x, y, 4, 5);
    }

    @Override
    public InteractionResult onUse(Level level, Player player) {
        // Only the local player's client starts a hold, reporting SUCCESS if it began and CONSUME
        // if not; everything else goes to the parent.
        if (level.isClientSide && player.isLocalPlayer()) {
            return DashPanelsExtraClient.startYokeHold(level, player, this)
                    ? InteractionResult.SUCCESS
                    : InteractionResult.CONSUME;
        }
        return super.onUse(level, player);
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        lastRenderStickX = renderStickX;
        lastRenderStickY = renderStickY;
        lastRenderTriggered = renderTriggered;
        // Halfway per tick: a target of 1 from rest gives 0.5, 0.75, then 0.875.
        renderStickX = org.joml.Math.lerp(renderStickX, stickX, 0.5f);
        renderStickY = org.joml.Math.lerp(renderStickY, stickY, 0.5f);
        renderTriggered = org.joml.Math.lerp(renderTriggered, triggered ? 1f : 0f, 0.5f);
    }

    public float getStickX() {
        return stickX;
    }

    public float getStickY() {
        return stickY;
    }

    @Override
    public void setNum(List<Integer> values) {
        // Lists of any other length are ignored and the previous stick state stays.
        if (values.size() != 3) {
            return;
        }
        // Percent to unit range: 150 clamps to 1, and -40 becomes -0.4.
        stickX = Mth.clamp(values.getFirst() / 100.0f, -1.0f, 1.0f);
        stickY = Mth.clamp(values.get(1) / 100.0f, -1.0f, 1.0f);
        // Only an exact 1 counts as pressed; any other number releases.
        triggered = values.get(2) == 1;
    }

    @Override
    public void getValues(BiConsumer<String, AnalogResult> consumer) {
        // Each axis feeds one side only: stickX of 0.5 gives right round(7.5) = 8 and left 0;
        // stickX of -1 gives left 15.
        int analogRight = Math.round(Mth.clamp(stickX, 0, 1) * 15);
        int analogLeft = Math.round(Mth.clamp(-stickX, 0, 1) * 15);
        int analogTop = Math.round(Mth.clamp(stickY, 0, 1) * 15);
        int analogBottom = Math.round(Mth.clamp(-stickY, 0, 1) * 15);
        int analogTrigger = triggered ? 15 : 0;
        // Suppliers return the levels captured above, not later stick values.
        consumer.accept("right", () -> analogRight);
        consumer.accept("left", () -> analogLeft);
        consumer.accept("top", () -> analogTop);
        consumer.accept("bottom", () -> analogBottom);
        consumer.accept("trigger", () -> analogTrigger);
    }

    @Override
    public boolean saveData(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putFloat("stick_x", stickX);
        tag.putFloat("stick_y", stickY);
        tag.putBoolean("triggered", triggered);
        tag.putFloat("render_x", renderStickX);
        tag.putFloat("render_y", renderStickY);
        tag.putFloat("render_triggered", renderTriggered);
        tag.putFloat("last_render_x", lastRenderStickX);
        tag.putFloat("last_render_y", lastRenderStickY);
        tag.putFloat("last_render_triggered", lastRenderTriggered);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider registries) {
        // Targets are clamped, but render copies load as stored, and missing keys read as 0.
        stickX = Mth.clamp(tag.getFloat("stick_x"), -1.0f, 1.0f);
        stickY = Mth.clamp(tag.getFloat("stick_y"), -1.0f, 1.0f);
        triggered = tag.getBoolean("triggered");
        renderStickX = tag.getFloat("render_x");
        renderStickY = tag.getFloat("render_y");
        renderTriggered = tag.getFloat("render_triggered");
        lastRenderStickX = tag.getFloat("last_render_x");
        lastRenderStickY = tag.getFloat("last_render_y");
        lastRenderTriggered = tag.getFloat("last_render_triggered");
        return super.loadData(tag, registries);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        float x = Mth.lerp(partialTick, lastRenderStickX, renderStickX);
        float y = Mth.lerp(partialTick, lastRenderStickY, renderStickY);
        float trigger = Mth.lerp(partialTick, lastRenderTriggered, renderTriggered);
        // Forward (negative) tilt is scaled down before it drives the bar and rubber angles.
        float pitchY = y < 0 ? y * FORWARD_PITCH_SCALE : y;
        float barPitch = pitchY * MAX_BAR_PITCH_DEGREES;
        // With y at 1 the handle's z offset becomes -3/64 + 4/64 = 1/64; with y at -1 it is -7/64.
        float handleTravel = -y * MAX_HANDLE_TRAVEL;

        poseStack.pushPose();
        poseStack.translate(MODULE_ALIGN_OFFSET, 0, MODULE_ALIGN_OFFSET);
        // The base is drawn without any rotation.
        DashPanelsExtraClient.YOKE_BASE.render(poseStack, bufferSource, RenderType.solid(), packedLight);

        poseStack.pushPose();
        poseStack.translate(BAR_PIVOT_X, BAR_PIVOT_Y, BAR_PIVOT_Z);
        poseStack.mulPose(Axis.XP.rotationDegrees(barPitch));
        poseStack.translate(-BAR_PIVOT_X, -BAR_PIVOT_Y, -BAR_PIVOT_Z);
        DashPanelsExtraClient.YOKE_BAR.render(poseStack, bufferSource, RenderType.solid(), packedLight);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(BAR_PIVOT_X, BAR_PIVOT_Y, BAR_PIVOT_Z);
        // The rubber uses the bar's pivot but a smaller angle, so it bends less than the bar.
        poseStack.mulPose(Axis.XP.rotationDegrees(pitchY * MAX_RUBBER_PITCH_DEGREES));
        poseStack.translate(-BAR_PIVOT_X, -BAR_PIVOT_Y, -BAR_PIVOT_Z);
        DashPanelsExtraClient.YOKE_RUBBER.render(poseStack, bufferSource, RenderType.solid(), packedLight);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(BAR_PIVOT_X, BAR_PIVOT_Y, BAR_PIVOT_Z);
        poseStack.mulPose(Axis.XP.rotationDegrees(barPitch));
        poseStack.translate(-BAR_PIVOT_X, -BAR_PIVOT_Y, -BAR_PIVOT_Z);
        // The rod frame is picked from -y and posed with the same pitch as the bar.
        DashPanelsExtraClient.yokeRodFrame(-y).render(poseStack, bufferSource, RenderType.solid(), packedLight);
        poseStack.popPose();

        poseStack.pushPose();
        // The handle is not pitched; it is offset down and along z by its travel, then rolled
        // about Z at its own pivot.
        poseStack.translate(0, HANDLE_DOWN_OFFSET, HANDLE_FORWARD_OFFSET - handleTravel);
        poseStack.translate(HANDLE_PIVOT_X, HANDLE_PIVOT_Y, HANDLE_PIVOT_Z);
        poseStack.mulPose(Axis.ZP.rotationDegrees(x * MAX_HANDLE_ROLL_DEGREES));
        poseStack.translate(-HANDLE_PIVOT_X, -HANDLE_PIVOT_Y, -HANDLE_PIVOT_Z);
        // The handle frame is chosen from the eased trigger amount, which runs from 0 to 1.
        DashPanelsExtraClient.yokeHandleFrame(trigger).render(poseStack, bufferSource, RenderType.solid(), packedLight);
        poseStack.popPose();
        // Closes the outer push that applied the alignment offset.
        poseStack.popPose();
    }

    public VoxelShape getVoxelShape() {
        // Collision box of 4 by 6 by 5 pixels, ignoring the animated parts' movement.
        return Block.box(0, 0, 0, 4, 6, 5);
    }
}
