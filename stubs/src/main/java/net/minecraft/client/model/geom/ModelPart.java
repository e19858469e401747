// Stand-in for Minecraft's ModelPart, written from this mod's callers (and the client mixins that
// write its pose). The stand-in part has no cubes: rendering it moves to its pose and gives one
// vertex at its pivot, so a run can see where the part was drawn.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float yScale = 1.0F;

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        // Pivot in pixels (1/16 block), then rotation z-y-x, then the y scale.
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (yScale != 1.0F) {
            poseStack.scale(1.0F, yScale, 1.0F);
        }
        buffer.addVertex(poseStack.last().pose(), 0.0F, 0.0F, 0.0F)
                .setColor(0xFFFFFFFF)
                .setUv(0.0F, 0.0F)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(0.0F, 1.0F, 0.0F);
        poseStack.popPose();
    }
}
