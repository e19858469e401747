/*
 * Output module that lights whenever a positive analog signal arrives, tinted by a dye color that
 * players change by using a dye on it. Render draws a solid base at world light. It then draws the
 * bulb either as glowing translucent at full brightness or as plain translucent at world light,
 * tinted by the dye's diffuse color. The color id and lit flag are saved; a dye use also pushes a
 * network update so the new tint is sent.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;

import moth.boxxed.panels.api.module.io.IOutput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.index.PanelRendertypes;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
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

public final class WideIndicatorBulbModule extends RectangularModule implements IOutput, DashPanelsExtraLuaModule {
    /**
     * White until a dye is applied or a saved color is loaded.
     */
    private DyeColor color = DyeColor.WHITE;
    private boolean lit;

    public WideIndicatorBulbModule(int x, int y) {
        super(DashPanelsExtra.WIDE_INDICATOR_BULB_MODULE.get(), x, y, 3, 2);
    }

    @Override
    public void setAnalog(int signal) {
        // Any level from 1 up lights the bulb; 0 or below turns it off.
        lit = signal > 0;
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        int bulbLight = lit ? LightTexture.FULL_BRIGHT : packedLight;
        var bulbRenderType = lit ? PanelRendertypes.TRANSLUCENT_GLOW : RenderType.translucent();
        poseStack.pushPose();
        // Half-pixel shift on z applies to both base and bulb, matching the 0.5 to 1.5 z span of
        // the collision shape.
        poseStack.translate(0, 0, .5 / 16.);
        DashPanelsExtraClient.WIDE_INDICATOR_BULB_BASE.render(
                poseStack,
                bufferSource,
                RenderType.solid(),
                packedLight
        );
        (lit ? DashPanelsExtraClient.WIDE_INDICATOR_BULB_ON : DashPanelsExtraClient.WIDE_INDICATOR_BULB_OFF).render(
                poseStack,
                bufferSource,
                bulbRenderType,
                bulbLight,
                this.color.getTextureDiffuseColor()
        );
        poseStack.popPose();
    }

    @Override
    public boolean saveData(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("color", this.color.getId());
        tag.putBoolean("lit", lit);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider registries) {
        // A missing key reads as 0, which is white's id.
        this.color = DyeColor.byId(tag.getInt("color"));
        lit = tag.getBoolean("lit");
        return super.loadData(tag, registries);
    }

    @Override
    public ItemInteractionResult onItemUse(ItemStack stack, Level level, Player player) {
        // Dye items are handled here and report SUCCESS; every other item falls through to the
        // parent's handling.
        if (stack.getItem() instanceof DyeItem dyeItem)
        {
             this.color = dyeItem.getDyeColor();
             if(parentBlockEntity != null)
                 parentBlockEntity.networkUpdate(parentBlockEntity.getOrCreate());
             return ItemInteractionResult.SUCCESS;
        }
        return super.onItemUse(stack, level, player);
    }

    public VoxelShape getVoxelShape() {
        return Block.box(0, 0, 0.5, 3, 1.5, 1.5);
    }
}
