/*
 * A 1 by 1 indicator bulb whose lit state follows the analog input and whose tint comes from a dye
 * colour. Using a dye on it recolours it and sends a network update. Render draws a fixed base
 * plus an on or off bulb tinted with that colour, and both fields are kept in NBT.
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

public final class NubIndicatorBulbModule extends RectangularModule implements IOutput, DashPanelsExtraLuaModule {
    private DyeColor color = DyeColor.WHITE;
    private boolean lit;

    public NubIndicatorBulbModule(final int x, final int y) {
        super(DashPanelsExtra.NUB_INDICATOR_BULB_MODULE.get(), x, y, 1, 1);
    }

    @Override
    public void setAnalog(final int signal) {
        // Any positive signal lights the bulb; zero or a negative value turns it off.
        this.lit = signal > 0;
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(
        final AbstractPanelBlockEntity panel,
        final PoseStack poseStack,
        final float partialTick,
        final MultiBufferSource bufferSource,
        final int packedLight,
        final int packedOverlay
    ) {
        // When lit, the bulb ignores world light and uses the glow render type, so it shows at
        // full brightness in the dark. The base always uses world light and the solid type.
        final int bulbLight = this.lit ? LightTexture.FULL_BRIGHT : packedLight;
        final RenderType bulbRenderType = this.lit
            ? PanelRendertypes.TRANSLUCENT_GLOW
            : RenderType.translucent();

        DashPanelsExtraClient.NUB_INDICATOR_BULB_BASE.render(poseStack, bufferSource, RenderType.solid(), packedLight);
        (this.lit
            ? DashPanelsExtraClient.NUB_INDICATOR_BULB_ON
            : DashPanelsExtraClient.NUB_INDICATOR_BULB_OFF)
            .render(poseStack, bufferSource, bulbRenderType, bulbLight, this.color.getTextureDiffuseColor());
    }

    @Override
    public boolean saveData(final CompoundTag tag, final HolderLookup.Provider registries) {
        // The colour is stored by its numeric id and read back with DyeColor.byId.
        tag.putInt("color", this.color.getId());
        tag.putBoolean("lit", this.lit);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(final CompoundTag tag, final HolderLookup.Provider registries) {
        // Without a colour key the bulb resets to white; a missing lit key reads as false.
        this.color = tag.contains("color") ? DyeColor.byId(tag.getInt("color")) : DyeColor.WHITE;
        this.lit = tag.getBoolean("lit");
        return super.loadData(tag, registries);
    }

    @Override
    public ItemInteractionResult onItemUse(final ItemStack stack, final Level level, final Player player) {
        if (stack.getItem() instanceof final DyeItem dye) {
            // Any dye replaces the colour, even the current one, and the update is sent whenever a
            // parent exists. Items that are not dyes go to the parent's handler.
            this.color = dye.getDyeColor();
            if (this.parentBlockEntity != null) {
                this.parentBlockEntity.networkUpdate(this.parentBlockEntity.getOrCreate());
            }
            return ItemInteractionResult.SUCCESS;
        }

        return super.onItemUse(stack, level, player);
    }

    public VoxelShape getVoxelShape() {
        return Block.box(0, 0, 0, 1, 1.5, 1);
    }
}
