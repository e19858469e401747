// Stand-in for Minecraft's HumanoidModel, written from this mod's callers (the client mixin that
// shadows its arms and body and injects at the end of setupAnim).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart body = new ModelPart();
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();

    /** A plain walking pose: the arms swing opposite each other with the limbs. */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        body.yRot = 0.0F;
        rightArm.x = -5.0F;
        rightArm.y = 2.0F;
        rightArm.z = 0.0F;
        leftArm.x = 5.0F;
        leftArm.y = 2.0F;
        leftArm.z = 0.0F;
        rightArm.xRot = (float) Math.cos(limbSwing * 0.6662F + Math.PI) * limbSwingAmount;
        leftArm.xRot = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount;
        rightArm.yRot = 0.0F;
        leftArm.yRot = 0.0F;
        rightArm.zRot = 0.0F;
        leftArm.zRot = 0.0F;
    }
}
