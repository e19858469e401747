/*
 * Bends the first-person arm toward a point on the steering-wheel rim while the wheel hold is
 * active, by rewriting the arm and sleeve model parts just before renderHand draws them. The
 * injection reads the current pose matrix and finds where a straight arm would end in camera
 * space. It moves that endpoint along a small circle according to the wheel's grip angle, then
 * maps it back into model space. It then moves the shoulder pivot and sets the z-rotation so that
 * an arm of fixed length reaches that point. Both parts get the same values so the sleeve overlay
 * follows the arm.
 */
package com.rensadex.dashpanelsextra.mixin.client;

import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Places the first-person arm at the steering-wheel rim while the wheel is held.
 */
@Mixin(PlayerRenderer.class)
public abstract class PlayerRendererControlHandMixin {
    @Inject(method = "renderHand", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/model/geom/ModelPart;render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;II)V",
            ordinal = 0))
    private void dashpanelsextra$rotateSteeringArmAtShoulder(PoseStack poseStack, MultiBufferSource buffer,
                                                             int combinedLight, AbstractClientPlayer player,
                                                             ModelPart rendererArm, ModelPart rendererArmwear,
                                                             CallbackInfo callback) {
        // The model part fields persist between frames, so when the hold is off the rotation and
        // scale are put back to their defaults; otherwise a bend from an earlier held frame would
        // carry over.
        if (!DashPanelsExtraClient.STEERING_WHEEL_HOLD.isActive()) {
            rendererArm.zRot = rendererArmwear.zRot = 0.0F;
            rendererArm.yScale = rendererArmwear.yScale = 1.0F;
            return;
        }
        // An arm pivot at negative x gives side 1, and positive x gives -1, so the rim offset
        // below mirrors between the left and right arm.
        float side = rendererArm.x < 0.0F ? 1.0F : -1.0F;
        // Model part positions are in pixels; dividing by 16 works in block units to match the
        // pose matrix.
        float armLength = 10.0F / 16.0F;
        float pivotX = rendererArm.x / 16.0F;
        float pivotY = rendererArm.y / 16.0F;
        float pivotZ = rendererArm.z / 16.0F;

        // Copied before inverting so the pose on the stack is not changed.
        Matrix4f armSpaceToCamera = new Matrix4f(poseStack.last().pose());
        Matrix4f cameraToArmSpace = new Matrix4f(armSpaceToCamera).invert();
        Vector3f neutralEndpoint = armSpaceToCamera.transformPosition(
                new Vector3f(pivotX, pivotY + armLength, pivotZ));
        float wheelRadians = (float) Math.toRadians(
                DashPanelsExtraClient.STEERING_WHEEL_HOLD.getGripRotationDegrees());
        // Doubling the angle makes the hand swing out and back as the wheel turns: 45° gives
        // sin(90°) = 1, the full 22.5° swing, while 0° and 90° give no offset.
        float rimFollowRadians = (float) Math.sin(wheelRadians * 2.0F) * (float) Math.toRadians(22.5D);
        float gripRadius = 5.0F / 16.0F;
        // Offsets the endpoint along a circle of radius 5/16 that passes through it; at 22.5° the
        // shift is about side × (0.924 − 1) × 0.3125 ≈ −0.024 on x and side × 0.383 × 0.3125 ≈
        // 0.120 on y.
        neutralEndpoint.x += side * ((float) Math.cos(rimFollowRadians) - 1.0F) * gripRadius;
        neutralEndpoint.y += side * (float) Math.sin(rimFollowRadians) * gripRadius;
        Vector3f localTarget = cameraToArmSpace.transformPosition(neutralEndpoint);

        float dx = localTarget.x - pivotX;
        float dy = localTarget.y - pivotY;
        float dz = localTarget.z - pivotZ;
        // This is the length in the x–y plane only, because the arm is aimed by z-rotation alone
        // and keeps its z.
        float horizontalLength = (float) Math.sqrt(dx * dx + dy * dy);
        float xRotation = 0.0F;
        float zRotation = (float) Math.atan2(-dx, dy);
        // When the target sits on the pivot the direction is undefined, so the inverse becomes 0
        // and the pivot is placed on the target instead of dividing by zero.
        float inverseHorizontalLength = horizontalLength > 0.00001F ? 1.0F / horizontalLength : 0.0F;
        // Steps back from the target by one arm length along the pivot-to-target direction, so
        // that the rotated arm's end lands on the target.
        float solvedPivotX = localTarget.x - dx * inverseHorizontalLength * armLength;
        float solvedPivotY = localTarget.y - dy * inverseHorizontalLength * armLength;
        float solvedPivotZ = pivotZ;

        // The results are converted back to pixel units before they are written into the model
        // parts.
        rendererArm.x = solvedPivotX * 16.0F;
        rendererArm.y = solvedPivotY * 16.0F;
        rendererArm.z = solvedPivotZ * 16.0F;
        rendererArm.xRot = xRotation;
        rendererArm.yRot = 0.0F;
        rendererArm.zRot = zRotation;
        rendererArm.yScale = 1.0F;
        rendererArmwear.x = rendererArm.x;
        rendererArmwear.y = rendererArm.y;
        rendererArmwear.z = rendererArm.z;
        rendererArmwear.xRot = xRotation;
        rendererArmwear.yRot = 0.0F;
        rendererArmwear.zRot = zRotation;
        rendererArmwear.yScale = 1.0F;
    }
}
