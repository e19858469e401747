// Stand-in for the base panels mod's AbstractPanelRenderer, written from this mod's callers.
package moth.boxxed.panels.api.panel;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Map;

import moth.boxxed.panels.api.module.Module;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;

/**
 * Draws a panel's modules: turns the pose to the panel's facing (about the block's centre, SOUTH
 * unturned, as AbstractPanelBlockEntity.toWorld), applies renderTransform, then draws each module
 * at its corner.
 */
public class AbstractPanelRenderer<T extends AbstractPanelBlockEntity> implements BlockEntityRenderer<T> {
    @Override
    public void render(T panel, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight, int packedOverlay) {
        renderModules(panel, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
    }

    public void renderModules(AbstractPanelBlockEntity panel, float partialTick, PoseStack poseStack,
                              MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        Direction facing = panel.getBlockState().hasProperty(AbstractPanelBlock.FACING)
                ? panel.getBlockState().getValue(AbstractPanelBlock.FACING) : Direction.SOUTH;
        float degrees = switch (facing) {
            case EAST -> 90.0F;
            case NORTH -> 180.0F;
            case WEST -> -90.0F;
            default -> 0.0F;
        };
        poseStack.rotateAround(Axis.YP.rotationDegrees(degrees), 0.5F, 0.0F, 0.5F);
        panel.renderTransform(poseStack);
        var transform = panel.getIndividualModuleTransform();
        for (Map.Entry<String, Module> entry : new ArrayList<>(panel.getModules())) {
            Module module = entry.getValue();
            poseStack.pushPose();
            transform.accept(module, poseStack);
            module.render(panel, poseStack, partialTick, bufferSource, packedLight, packedOverlay);
            poseStack.popPose();
        }
        poseStack.popPose();
    }
}
