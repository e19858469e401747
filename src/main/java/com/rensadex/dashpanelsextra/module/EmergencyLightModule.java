/*
 * Draws a dye-coloured beacon that lights up when its analog input is positive. setAnalog sets
 * powered, and a dye item recolours it and pushes a network update; both values are kept in NBT.
 * render draws the base, then either a dim lens or a glowing lens. When glowing, it adds two
 * opposite beams and a spinner that turn together about a pivot at (1, 1, 1) pixels.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import moth.boxxed.panels.api.module.io.IOutput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.index.PanelRendertypes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class EmergencyLightModule extends RectangularModule implements IOutput, DashPanelsExtraLuaModule {
    /**
     * Sprite from which renderBeamSurface samples its single beam texel.
     */
    private static final ResourceLocation EMERGENCY_LIGHT_SPRITE = ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "block/emergency_light");
    // Single texel of the sprite sampled for the whole beam.
    private static final float BEAM_U = 62.0F / 64.0F;
    private static final float BEAM_V = 14.0F / 64.0F;

    private DyeColor color = DyeColor.WHITE;
    private boolean powered;

    public EmergencyLightModule(int x, int y) {
        super(DashPanelsExtra.EMERGENCY_LIGHT_MODULE.get(), x, y, 3, 3);
    }

    @Override
    public void setAnalog(int value) {
        // Any positive level turns it on, e.g. 1 is on and 0 is off.
        powered = value > 0;
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity entity, PoseStack poseStack, float partialTicks, MultiBufferSource buffer, int light, int overlay) {
        poseStack.pushPose();
        poseStack.translate(0.5F / 16.0F, 0.0F, 0.5F / 16.0F);
        DashPanelsExtraClient.EMERGENCY_LIGHT_BASE.render(poseStack, buffer, RenderType.solid(), light);

        if (!powered) {
            DashPanelsExtraClient.EMERGENCY_LIGHT_OFF.render(poseStack, buffer, RenderType.translucent(), light, color.getTextureDiffuseColor());
            poseStack.popPose();
            return;
        }

        // Full-bright light keeps the lit lens glowing whatever the surrounding light.
        DashPanelsExtraClient.EMERGENCY_LIGHT_ON.render(poseStack, buffer, PanelRendertypes.TRANSLUCENT_GLOW, LightTexture.FULL_BRIGHT, color.getTextureDiffuseColor());

        // nanoTime modulo 2 seconds, times 1.8e-7, gives 0 to 360 degrees, so the beams make one
        // full turn every 2 seconds.
        var angle = (System.nanoTime() % 2_000_000_000L) * 1.8e-7F;
        poseStack.pushPose();
        // Translating to the pivot, rotating and translating back turns the beams about the point
        // (1, 1, 1) pixels instead of the module corner.
        poseStack.translate(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(angle));
        poseStack.translate(-1.0F / 16.0F, -1.0F / 16.0F, -1.0F / 16.0F);
        var diffuse = color.getTextureDiffuseColor();
        renderBeamSurface(poseStack, buffer, diffuse);
        // The second beam is turned a further 180 degrees so it points opposite the first.
        poseStack.pushPose();
        poseStack.translate(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        poseStack.translate(-1.0F / 16.0F, -1.0F / 16.0F, -1.0F / 16.0F);
        renderBeamSurface(poseStack, buffer, diffuse);
        poseStack.popPose();
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F);
        // Same angle as the beams, so the spinner stays lined up with them.
        poseStack.mulPose(Axis.YP.rotationDegrees(angle));
        poseStack.translate(-1.0F / 16.0F, -1.0F / 16.0F, -1.0F / 16.0F);
        DashPanelsExtraClient.EMERGENCY_LIGHT_SPINNER.render(poseStack, buffer, PanelRendertypes.TRANSLUCENT_GLOW, LightTexture.FULL_BRIGHT, diffuse);
        poseStack.popPose();

        poseStack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private static void renderBeamSurface(PoseStack poseStack, MultiBufferSource buffer, int color) {
        var consumer = buffer.getBuffer(PanelRendertypes.TRANSLUCENT_GLOW);
        var sprite = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(EMERGENCY_LIGHT_SPRITE);
        float u = sprite.getU(BEAM_U);
        float v = sprite.getV(BEAM_V);

        // The beam quad is emitted in both windings so it shows from either side.
        for (int face = 0; face < 2; face++) {
            beamVertex(poseStack, consumer, 1.0F, 0.4F, -4.07F, u, v, color);
            beamVertex(poseStack, consumer, 1.0F, 2.6F, -4.07F, u, v, color);
            beamVertex(poseStack, consumer, 1.0F, 2.0F, 0.0F, u, v, color);
            beamVertex(poseStack, consumer, 1.0F, 1.0F, 0.0F, u, v, color);

            beamVertex(poseStack, consumer, 1.0F, 1.0F, 0.0F, u, v, color);
            beamVertex(poseStack, consumer, 1.0F, 2.0F, 0.0F, u, v, color);
            beamVertex(poseStack, consumer, 1.0F, 2.6F, -4.07F, u, v, color);
            beamVertex(poseStack, consumer, 1.0F, 0.4F, -4.07F, u, v, color);
        }
    }

    @OnlyIn(Dist.CLIENT)
    private static void beamVertex(PoseStack poseStack, VertexConsumer consumer, float x, float y, float z, float u, float v, int color) {
        consumer.addVertex(poseStack.last().pose(), x / 16.0F, y / 16.0F, z / 16.0F)
                .setColor(color)
                .setUv(u, v)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(1.0F, 0.0F, 0.0F);
    }

    @Override
    public boolean saveData(CompoundTag nbt, HolderLookup.Provider registries) {
        // The colour is saved by dye id together with the power state.
        nbt.putInt("color", color.getId());
        nbt.putBoolean("powered", powered);
        return super.saveData(nbt, registries);
    }

    @Override
    public boolean loadData(CompoundTag nbt, HolderLookup.Provider registries) {
        // A missing colour key loads as white.
        color = nbt.contains("color") ? DyeColor.byId(nbt.getInt("color")) : DyeColor.WHITE;
        powered = nbt.getBoolean("powered");
        return super.loadData(nbt, registries);
    }

    @Override
    public ItemInteractionResult onItemUse(ItemStack stack, Level level, Player player) {
        if (stack.getItem() instanceof DyeItem dye) {
            color = dye.getDyeColor();
            if (parentBlockEntity != null) parentBlockEntity.networkUpdate(parentBlockEntity.getOrCreate());
            return ItemInteractionResult.SUCCESS;
        }
        return super.onItemUse(stack, level, player);
    }

    /**
     * 2 by 2.6 by 2 pixel box, inset by the same half pixel that render translates by.
     */
    public VoxelShape getVoxelShape() {
        return Block.box(0.5D, 0.0D, 0.5D, 2.5D, 2.6D, 2.5D);
    }
}
