/*
 * Models a steering-wheel panel module whose state is a wheel position clamped to [-1, 1] and a
 * button flag. setNum decodes both from integers, and getValues turns them into the analog outputs
 * "right", "left" and "button". Each tick eases separate render copies toward those targets, and
 * render interpolates the copies by partial tick before rolling the wheel about a pivot. Modules
 * on the panel's front row draw a flat rim spun around local Z, while all others draw an angled
 * rim with corner pieces, spun around an axis tilted by the same angle. Right-click from the local
 * client player is handed to DashPanelsExtraClient to start a hold.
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
import moth.boxxed.panels.util.PreLoadedModel;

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

import org.joml.Quaternionf;

public final class SteeringWheelModule extends RectangularModule implements LegacyExternalUpdatable, IMultiInput, DashPanelsExtraLuaModule {
    /**
     * Of these two, only PANEL_UNITS_TALL is read here, by isOnFrontEdge.
     */
    public static final int PANEL_UNITS_WIDE = 16;
    public static final int PANEL_UNITS_TALL = 12;
    /**
     * Applied once in render before any wheel geometry, so every part (base, rim, spokes, button)
     * moves together inside the module's cell.
     */
    private static final float MODULE_ALIGN_X = 1f / 4f;
    private static final float MODULE_ALIGN_Z = 1f / 8f;
    /**
     * Zero, so the translate in render using it currently has no effect.
     */
    private static final float WHEEL_FRONT_EDGE_OFFSET_Z = 0.0F;
    // Flat custom rim keeps the original geometry spun directly around local Z.
    private static final float WHEEL_PIVOT_X = 0.0F;
    /**
     * The wheel is translated to this point, rotated, then translated back, so the roll happens
     * about this point rather than the module origin.
     */
    private static final float WHEEL_PIVOT_Y = 0.5F / 4f;
    private static final float WHEEL_PIVOT_Z = -0.875F / 4f;
    // Angled custom rim is tilted away from the player, then spun around the tilted
    // wheel's local axis so it behaves like a normal steering wheel.
    private static final float ANGLED_WHEEL_PIVOT_X = 0.0F;
    private static final float ANGLED_WHEEL_PIVOT_Y = 11.0F / 32.0F;
    private static final float ANGLED_WHEEL_PIVOT_Z = -13.0F / 32.0F;
    /**
     * Full input of plus or minus 1 maps to half a turn, so wheelX 0.5 shows a 90 degree roll.
     */
    private static final float MAX_WHEEL_ROLL_DEGREES = 180.0F;
    /**
     * Also reused as SPOKE_ANGLE_DEGREES, so the spoke and rim-corner X tilt matches the axis
     * built in angledWheelRoll.
     */
    private static final float ANGLED_WHEEL_TILT_DEGREES = 22.5F;
    // These anchors define where the spokes connect.
    private static final float NORMAL_SPOKE_ORIGIN_Y = WHEEL_PIVOT_Y;
    private static final float NORMAL_SPOKE_ORIGIN_Z = -0.75F / 4f;
    private static final float ANGLED_SPOKE_ORIGIN_Y = ANGLED_WHEEL_PIVOT_Y;
    private static final float ANGLED_SPOKE_ORIGIN_Z = ANGLED_WHEEL_PIVOT_Z;
    private static final float SPOKE_ANGLE_DEGREES = ANGLED_WHEEL_TILT_DEGREES;
    private static final float ANGLED_RIM_CORNER_Z_DEGREES = 45.0F;
    /**
     * Spokes are drawn 1/32 further along +Z than the rim corners, in the already rolled frame.
     */
    private static final float SPOKE_BACK_OFFSET_Z = 1F / 32f;
    /**
     * Target position in [-1, 1]; negative values feed the "left" output, positive the "right"
     * one.
     */
    private float wheelX;
    /**
     * Previous and current eased values; render blends between them by partial tick, so they must
     * both be advanced in tick.
     */
    private float lastRenderWheelX;
    private float renderWheelX;
    private boolean buttonPressed;
    /**
     * Same pair for the button press, ranging from 0 (released) to 1 (pressed).
     */
    private float lastRenderButtonPressed;
    private float renderButtonPressed;

    public SteeringWheelModule(int x, int y) {
        super(DashPanelsExtra.STEERING_WHEEL_MODULE.get(), x, y, 8, 4);
    }

    @Override
    public InteractionResult onUse(Level level, Player player) {
        // Only the local player's client starts a hold; SUCCESS when the client accepts it,
        // CONSUME otherwise. The server and other players fall through to the parent.
        if (level.isClientSide && player.isLocalPlayer()) {
            return DashPanelsExtraClient.startSteeringWheelHold(level, player, this) ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
        }
        return super.onUse(level, player);
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        // Moves the render value 45% of the remaining gap each tick, so a jump from 0 to 1 reads
        // 0.45, then 0.6975, then about 0.83.
        lastRenderWheelX = renderWheelX;
        renderWheelX = org.joml.Math.lerp(renderWheelX, wheelX, 0.45F);
        lastRenderButtonPressed = renderButtonPressed;
        // The button eases faster, closing 55% of the gap per tick toward 0 or 1.
        renderButtonPressed = org.joml.Math.lerp(renderButtonPressed, buttonPressed ? 1.0F : 0.0F, 0.55F);
    }

    public float getWheelX() {
        return wheelX;
    }

    public boolean isOnFrontEdge() {
        // True when the module's y plus its height reaches the panel's 12 rows, e.g. y 8 with
        // height 4 gives 12.
        return getPos().y + getSize().y >= PANEL_UNITS_TALL;
    }

    @Override
    public void setNum(List<Integer> ints) {
        // An empty list leaves all state unchanged.
        if (ints.isEmpty()) return;
        int encodedWheel = ints.getFirst();
        final float decodedWheel;
        // Two encodings: magnitudes up to 100 are hundredths (-50 gives -0.5); larger magnitudes
        // carry an offset of 10001 and four decimals, so 17501 gives 0.75 and -17501 gives -0.75.
        if (Math.abs(encodedWheel) > 100) {
            decodedWheel = Math.signum(encodedWheel) * (Math.abs(encodedWheel) - 10001) / 10000.0F;
        } else {
            decodedWheel = encodedWheel / 100.0F;
        }
        wheelX = Mth.clamp(decodedWheel, -1.0F, 1.0F);
        // A missing second value leaves the button as it was; only exactly 1 counts as pressed.
        if (ints.size() > 1) {
            buttonPressed = ints.get(1) == 1;
        }
    }

    @Override
    public void getValues(BiConsumer<String, AnalogResult> out) {
        // Each side is scaled to 0..15 and rounded, so wheelX 0.5 gives right 8 and left 0, and
        // wheelX -0.2 gives left 3 and right 0.
        final int analogRight = Math.round(Mth.clamp(wheelX, 0.0F, 1.0F) * 15.0F);
        final int analogLeft = Math.round(Mth.clamp(-wheelX, 0.0F, 1.0F) * 15.0F);
        final int button = buttonPressed ? 15 : 0;
        // The values are computed before the lambdas, so each supplier returns this call's
        // snapshot.
        out.accept("right", () -> analogRight);
        out.accept("left", () -> analogLeft);
        out.accept("button", () -> button);
    }

    @Override
    public boolean saveData(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putFloat("wheel_x", wheelX);
        tag.putBoolean("button_pressed", buttonPressed);
        tag.putFloat("render_wheel_x", renderWheelX);
        tag.putFloat("last_render_wheel_x", lastRenderWheelX);
        tag.putFloat("render_button_pressed", renderButtonPressed);
        tag.putFloat("last_render_button_pressed", lastRenderButtonPressed);
        return super.saveData(tag, provider);
    }

    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider provider) {
        // Only the target is clamped; absent keys read as 0 or false.
        wheelX = Mth.clamp(tag.getFloat("wheel_x"), -1.0F, 1.0F);
        buttonPressed = tag.getBoolean("button_pressed");
        renderWheelX = tag.getFloat("render_wheel_x");
        lastRenderWheelX = tag.getFloat("last_render_wheel_x");
        renderButtonPressed = tag.getFloat("render_button_pressed");
        lastRenderButtonPressed = tag.getFloat("last_render_button_pressed");
        return super.loadData(tag, provider);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Blends the last two tick values so motion stays smooth between ticks.
        final float visualWheelX = Mth.lerp(partialTick, lastRenderWheelX, renderWheelX);
        final float renderButton = Mth.lerp(partialTick, lastRenderButtonPressed, renderButtonPressed);
        // The outer pose holds the module alignment; the inner one holds the wheel's pivot
        // rotation, so the base is drawn unrotated.
        poseStack.pushPose();
        poseStack.translate(MODULE_ALIGN_X, 0, MODULE_ALIGN_Z);
        DashPanelsExtraClient.STEERING_WHEEL_BASE.render(poseStack, buffer, RenderType.solid(), packedLight);
        poseStack.pushPose();
        poseStack.translate(0, 0, WHEEL_FRONT_EDGE_OFFSET_Z);
        // Picks the flat or angled pivot; the same choice picks the rotation axis and the models
        // below.
        final float wheelPivotX = isOnFrontEdge() ? WHEEL_PIVOT_X : ANGLED_WHEEL_PIVOT_X;
        final float wheelPivotY = isOnFrontEdge() ? WHEEL_PIVOT_Y : ANGLED_WHEEL_PIVOT_Y;
        final float wheelPivotZ = isOnFrontEdge() ? WHEEL_PIVOT_Z : ANGLED_WHEEL_PIVOT_Z;
        poseStack.translate(wheelPivotX, wheelPivotY, wheelPivotZ);
        final float rollDegrees = visualWheelX * MAX_WHEEL_ROLL_DEGREES;
        if (isOnFrontEdge()) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(rollDegrees));
        } else {
            poseStack.mulPose(angledWheelRoll(rollDegrees));
        }
        // Undoes the pivot shift so the models, authored in module space, turn about the pivot.
        poseStack.translate(-wheelPivotX, -wheelPivotY, -wheelPivotZ);
        if (isOnFrontEdge()) {
            DashPanelsExtraClient.STEERING_WHEEL.render(poseStack, buffer, RenderType.solid(), packedLight);
            DashPanelsExtraClient.steeringWheelButtonFrame(false, renderButton).render(poseStack, buffer, RenderType.solid(), packedLight);
            // The two spokes are mirror images: opposite X origin and opposite Y and Z rotations.
            renderSteeringWheelSpoke(poseStack, buffer, packedLight, DashPanelsExtraClient.STEERING_WHEEL_SPOKE_LEFT, -1f / 16f, NORMAL_SPOKE_ORIGIN_Y, NORMAL_SPOKE_ORIGIN_Z, 0.0F, -SPOKE_ANGLE_DEGREES, -SPOKE_ANGLE_DEGREES);
            renderSteeringWheelSpoke(poseStack, buffer, packedLight, DashPanelsExtraClient.STEERING_WHEEL_SPOKE_RIGHT, 1f / 16f, NORMAL_SPOKE_ORIGIN_Y, NORMAL_SPOKE_ORIGIN_Z, 0.0F, SPOKE_ANGLE_DEGREES, SPOKE_ANGLE_DEGREES);
        } else {
            DashPanelsExtraClient.STEERING_WHEEL_ANGLED.render(poseStack, buffer, RenderType.solid(), packedLight);
            // The button frame model depends on the rim style and the eased press amount.
            DashPanelsExtraClient.steeringWheelButtonFrame(true, renderButton).render(poseStack, buffer, RenderType.solid(), packedLight);
            // The four angled rim corners share one origin and one transform: tilted about X by
            // the wheel tilt, then turned 45 degrees about Z.
            renderSteeringWheelPart(poseStack, buffer, packedLight, DashPanelsExtraClient.STEERING_WHEEL_RIM_CORNER_ANGLED_0, 0.0F, ANGLED_SPOKE_ORIGIN_Y, ANGLED_SPOKE_ORIGIN_Z, SPOKE_ANGLE_DEGREES, 0.0F, ANGLED_RIM_CORNER_Z_DEGREES);
            renderSteeringWheelPart(poseStack, buffer, packedLight, DashPanelsExtraClient.STEERING_WHEEL_RIM_CORNER_ANGLED_1, 0.0F, ANGLED_SPOKE_ORIGIN_Y, ANGLED_SPOKE_ORIGIN_Z, SPOKE_ANGLE_DEGREES, 0.0F, ANGLED_RIM_CORNER_Z_DEGREES);
            renderSteeringWheelPart(poseStack, buffer, packedLight, DashPanelsExtraClient.STEERING_WHEEL_RIM_CORNER_ANGLED_2, 0.0F, ANGLED_SPOKE_ORIGIN_Y, ANGLED_SPOKE_ORIGIN_Z, SPOKE_ANGLE_DEGREES, 0.0F, ANGLED_RIM_CORNER_Z_DEGREES);
            renderSteeringWheelPart(poseStack, buffer, packedLight, DashPanelsExtraClient.STEERING_WHEEL_RIM_CORNER_ANGLED_3, 0.0F, ANGLED_SPOKE_ORIGIN_Y, ANGLED_SPOKE_ORIGIN_Z, SPOKE_ANGLE_DEGREES, 0.0F, ANGLED_RIM_CORNER_Z_DEGREES);
            renderSteeringWheelSpoke(poseStack, buffer, packedLight, DashPanelsExtraClient.STEERING_WHEEL_SPOKE_LEFT_ANGLED, -3f / 32f, ANGLED_SPOKE_ORIGIN_Y, ANGLED_SPOKE_ORIGIN_Z, SPOKE_ANGLE_DEGREES, -SPOKE_ANGLE_DEGREES, -SPOKE_ANGLE_DEGREES);
            renderSteeringWheelSpoke(poseStack, buffer, packedLight, DashPanelsExtraClient.STEERING_WHEEL_SPOKE_RIGHT_ANGLED, 3f / 32f, ANGLED_SPOKE_ORIGIN_Y, ANGLED_SPOKE_ORIGIN_Z, SPOKE_ANGLE_DEGREES, SPOKE_ANGLE_DEGREES, SPOKE_ANGLE_DEGREES);
        }
        // Pops match the two pushes above, so the caller's pose is restored.
        poseStack.popPose();
        poseStack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private static Quaternionf angledWheelRoll(float rollDegrees) {
        final float tiltRadians = (float) Math.toRadians(ANGLED_WHEEL_TILT_DEGREES);
        final float axisY = -Mth.sin(tiltRadians);
        final float axisZ = Mth.cos(tiltRadians);
        return new Quaternionf().rotationAxis((float) Math.toRadians(rollDegrees), 0.0F, axisY, axisZ);
    }

    @OnlyIn(Dist.CLIENT)
    private static void renderSteeringWheelSpoke(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                                 PreLoadedModel part, float originX, float originY, float originZ,
                                                 float xRot, float yRot, float zRot) {
        poseStack.pushPose();
        poseStack.translate(0, 0, SPOKE_BACK_OFFSET_Z);
        renderSteeringWheelPartWithoutOffset(poseStack, buffer, packedLight, part, originX, originY, originZ, xRot, yRot, zRot);
        poseStack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private static void renderSteeringWheelPart(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                                PreLoadedModel part, float originX, float originY, float originZ,
                                                float xRot, float yRot, float zRot) {
        poseStack.pushPose();
        renderSteeringWheelPartWithoutOffset(poseStack, buffer, packedLight, part, originX, originY, originZ, xRot, yRot, zRot);
        poseStack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private static void renderSteeringWheelPartWithoutOffset(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                                             PreLoadedModel part, float originX, float originY, float originZ,
                                                             float xRot, float yRot, float zRot) {
        poseStack.translate(originX, originY, originZ);
        if (xRot != 0.0F) {
            poseStack.mulPose(Axis.XP.rotationDegrees(xRot));
        }
        if (yRot != 0.0F) {
            poseStack.mulPose(Axis.YP.rotationDegrees(yRot));
        }
        if (zRot != 0.0F) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(zRot));
        }
        poseStack.translate(-originX, -originY, -originZ);
        part.render(poseStack, buffer, RenderType.solid(), packedLight);
    }

    public VoxelShape getVoxelShape() {
        // Hit box in sixteenths of a block: 8 wide, 4.25 tall, 4 deep.
        return Block.box(0, 0, 0, 8, 4.25, 4);
    }
}
