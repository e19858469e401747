/*
 * Runs after the vanilla setupAnim. Only for the local player, and only while a steering wheel or
 * yoke is held, it sets the body's yaw, the arm pivots and the arm rotations to a fixed pose.
 * Because it runs at TAIL, these values replace the ones the vanilla animation just set, and other
 * entities keep their normal animation.
 */
package com.rensadex.dashpanelsextra.mixin.client;

import com.rensadex.dashpanelsextra.DashPanelsExtraClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class HumanoidModelControlPoseMixin<T extends LivingEntity> {
    @Shadow
    public ModelPart rightArm;

    @Shadow
    public ModelPart leftArm;

    @Shadow
    public ModelPart body;

    /**
     * A negative x rotation of 70 degrees swings both arms forward and up toward the controls.
     */
    private static final float ARMS_FORWARD_RADIANS = (float) Math.toRadians(-70.0d);

    /**
     * Used with opposite signs on the two arms, -12 on the right and +12 on the left, so both
     * hands turn in toward the middle.
     */
    private static final float ARMS_INWARD_RADIANS = (float) Math.toRadians(12.0d);

    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void dashpanelsextra$poseControlArms(T entity, float limbSwing, float limbSwingAmount,
                                                 float ageInTicks, float netHeadYaw,
                                                 float headPitch, CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        if (entity != minecraft.player || !DashPanelsExtraClient.isSteeringWheelOrYokeHeld()) return;

        // Zeroing the body yaw keeps the shoulders square, so the arm pivots set below line up
        // with the torso.
        this.body.yRot = 0.0f;

        // Fixed arm pose while holding a steering wheel or yoke.
        this.rightArm.x = -5.0f;
        this.rightArm.z = 0.0f;
        this.leftArm.x = 5.0f;
        this.leftArm.z = 0.0f;

        // Each rotation is set, z included, so no leftover roll from walking or swinging stays in
        // the pose.
        this.rightArm.xRot = ARMS_FORWARD_RADIANS;
        this.rightArm.yRot = -ARMS_INWARD_RADIANS;
        this.rightArm.zRot = 0.0f;

        this.leftArm.xRot = ARMS_FORWARD_RADIANS;
        this.leftArm.yRot = ARMS_INWARD_RADIANS;
        this.leftArm.zRot = 0.0f;
    }
}
