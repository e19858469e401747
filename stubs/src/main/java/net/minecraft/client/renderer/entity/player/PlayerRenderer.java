// Stand-in for Minecraft's PlayerRenderer, written from this mod's callers (the client mixin that
// injects into renderHand before its first ModelPart.render call). Only the first-person hands.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class PlayerRenderer {
    private static final ResourceLocation SKIN = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    private final ModelPart rightArm = new ModelPart();
    private final ModelPart rightSleeve = new ModelPart();
    private final ModelPart leftArm = new ModelPart();
    private final ModelPart leftSleeve = new ModelPart();

    public PlayerRenderer() {
        rightArm.x = rightSleeve.x = -5.0F;
        leftArm.x = leftSleeve.x = 5.0F;
        rightArm.y = rightSleeve.y = leftArm.y = leftSleeve.y = 2.0F;
    }

    public void renderRightHand(PoseStack poseStack, MultiBufferSource buffer, int combinedLight, AbstractClientPlayer player) {
        renderHand(poseStack, buffer, combinedLight, player, rightArm, rightSleeve);
    }

    public void renderLeftHand(PoseStack poseStack, MultiBufferSource buffer, int combinedLight, AbstractClientPlayer player) {
        renderHand(poseStack, buffer, combinedLight, player, leftArm, leftSleeve);
    }

    /**
     * Uses a fixed default skin and the solid type for the sleeve too, while Minecraft's takes the
     * player's skin, draws the sleeve translucent and runs setupAnim on its model first.
     */
    private void renderHand(PoseStack poseStack, MultiBufferSource buffer, int combinedLight, AbstractClientPlayer player,
                            ModelPart rendererArm, ModelPart rendererArmwear) {
        rendererArm.xRot = 0.0F;
        rendererArm.render(poseStack, buffer.getBuffer(RenderType.entitySolid(SKIN)), combinedLight, OverlayTexture.NO_OVERLAY);
        rendererArmwear.xRot = 0.0F;
        rendererArmwear.render(poseStack, buffer.getBuffer(RenderType.entitySolid(SKIN)), combinedLight, OverlayTexture.NO_OVERLAY);
    }
}
