// Stand-in for Create Radar's monitor renderer, written from this mod's callers.
package com.happysg.radar.block.monitor;

import com.happysg.radar.block.radar.behavior.IRadar;
import com.happysg.radar.block.radar.track.RadarTrack;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the radar display on the monitor that controls it: a square radius blocks wide lying at
 * height 0.94, reaching from the controller block's far edge (x and z from 1 - radius to 1). On it
 * the sweep line while the radar runs, and one blip per track in range (the selected one red).
 */
public class MonitorRenderer implements BlockEntityRenderer<MonitorBlockEntity> {
    private static final float HEIGHT = 0.94F;
    private static final int BACKGROUND = 0xFF0A2A0A;
    private static final int SWEEP = 0xFF66FF66;
    private static final int BLIP = 0xFF33FF33;
    private static final int SELECTED = 0xFFFF3333;

    public MonitorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(MonitorBlockEntity monitor, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                       int packedLight, int packedOverlay) {
        boolean controls = monitor.controller == null || monitor.controller.equals(monitor.getBlockPos());
        if (controls && monitor.radar != null) {
            renderRadarDisplay(monitor.radar, monitor, poseStack, buffers, partialTick);
        }
    }

    private void renderRadarDisplay(IRadar radar, MonitorBlockEntity monitor, PoseStack poseStack,
                                    MultiBufferSource buffers, float partialTick) {
        VertexConsumer consumer = buffers.getBuffer(RenderType.translucent());
        Matrix4f pose = poseStack.last().pose();
        float size = monitor.radius;
        float centerX = 1.0F - size / 2.0F;
        float centerZ = 1.0F - size / 2.0F;
        quad(consumer, pose, 1.0F - size, 1.0F - size, 1.0F, 1.0F, HEIGHT, BACKGROUND);

        float half = size / 2.0F;
        if (radar.isRunning()) {
            double angle = Math.toRadians(radar.getGlobalAngle());
            float endX = centerX + (float) Math.sin(angle) * half;
            float endZ = centerZ - (float) Math.cos(angle) * half;
            float width = size / 100.0F;
            line(consumer, pose, centerX, centerZ, endX, endZ, width, HEIGHT + 0.001F, SWEEP);
        }

        BlockPos origin = radar.getWorldPos();
        float range = Math.max(1.0F, radar.getRange());
        float blip = size / 40.0F;
        for (RadarTrack track : monitor.cachedTracks) {
            Vec3 position = track.position();
            double dx = position.x - (origin.getX() + 0.5);
            double dz = position.z - (origin.getZ() + 0.5);
            if (Math.abs(dx) > range || Math.abs(dz) > range) {
                continue;
            }
            float x = centerX + (float) (dx / range) * half;
            float z = centerZ + (float) (dz / range) * half;
            boolean selected = track == monitor.activetrack || track.id().equals(monitor.selectedEntity);
            quad(consumer, pose, x - blip, z - blip, x + blip, z + blip, HEIGHT + 0.002F, selected ? SELECTED : BLIP);
        }
    }

    private static void quad(VertexConsumer consumer, Matrix4f pose, float minX, float minZ, float maxX, float maxZ,
                             float y, int color) {
        vertex(consumer, pose, minX, y, minZ, color);
        vertex(consumer, pose, minX, y, maxZ, color);
        vertex(consumer, pose, maxX, y, maxZ, color);
        vertex(consumer, pose, maxX, y, minZ, color);
    }

    private static void line(VertexConsumer consumer, Matrix4f pose, float fromX, float fromZ, float toX, float toZ,
                             float width, float y, int color) {
        float length = (float) Math.hypot(toX - fromX, toZ - fromZ);
        float sideX = length == 0 ? 0 : -(toZ - fromZ) / length * width / 2.0F;
        float sideZ = length == 0 ? 0 : (toX - fromX) / length * width / 2.0F;
        vertex(consumer, pose, fromX - sideX, y, fromZ - sideZ, color);
        vertex(consumer, pose, fromX + sideX, y, fromZ + sideZ, color);
        vertex(consumer, pose, toX + sideX, y, toZ + sideZ, color);
        vertex(consumer, pose, toX - sideX, y, toZ - sideZ, color);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float z, int color) {
        consumer.addVertex(pose, x, y, z).setColor(color).setLight(LightTexture.FULL_BRIGHT).setNormal(0.0F, 1.0F, 0.0F);
    }
}
