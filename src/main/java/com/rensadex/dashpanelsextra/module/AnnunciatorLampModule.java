/*
 * Panel lamp module that lights when its analog input is above zero, takes the colour of a dye
 * item used on it, and prints its name as a small wrapped label on its face. render draws the
 * solid base, then the on or off lens tinted with the dye colour, then the label. When lit, the
 * lens uses full brightness and the glow render type. renderName works out the label area in font
 * units, and wrapLabel breaks the name into lines that fit it. Colour and lit state are saved and
 * loaded with the module.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import moth.boxxed.panels.api.module.io.IOutput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.index.PanelRendertypes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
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

public final class AnnunciatorLampModule extends RectangularModule implements IOutput, DashPanelsExtraLuaModule {
    /**
     * Size in blocks of one font unit.
     */
    private static final float LABEL_SCALE = 0.0022F;
    /**
     * The label area in pixels, turned into font units by dividing by 16 and by LABEL_SCALE: 2.75
     * / 16 / 0.0022 ≈ 78 units wide and 1.75 / 16 / 0.0022 ≈ 49.7 tall.
     */
    private static final float LABEL_WIDTH_PIXELS = 2.75F;
    private static final float LABEL_HEIGHT_PIXELS = 1.75F;
    /**
     * Distance between line tops in font units; with the 49.7-unit height above, this gives 6
     * lines.
     */
    private static final float LABEL_LINE_SPACING = 8.0F;
    private static final int LABEL_COLOR = 0x101010;

    /**
     * White until a dye is used on the lamp.
     */
    private DyeColor color = DyeColor.WHITE;
    private boolean lit;

    public AnnunciatorLampModule(int x, int y) {
        // Three columns wide and two rows deep.
        super(DashPanelsExtra.ANNUNCIATOR_LAMP_MODULE.get(), x, y, 3, 2);
    }

    @Override
    public void setAnalog(int value) {
        // Any positive strength lights the lamp; 0 turns it off.
        lit = value > 0;
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity panel, PoseStack stack, float partialTicks,
                       MultiBufferSource source, int light, int overlay) {
        // A lit lamp ignores world light so it still looks lit in the dark.
        int lampLight = lit ? LightTexture.FULL_BRIGHT : light;
        RenderType lampType = lit ? PanelRendertypes.TRANSLUCENT_GLOW : RenderType.translucent();

        stack.pushPose();
        // The half-pixel x shift applies to the base, the lens and the label alike.
        stack.translate(0.5D / 16.0D, 0.0D, 0.0D);
        DashPanelsExtraClient.ANNUNCIATOR_LAMP_BASE.render(stack, source, RenderType.solid(), light);
        (lit ? DashPanelsExtraClient.ANNUNCIATOR_LAMP_ON : DashPanelsExtraClient.ANNUNCIATOR_LAMP_OFF)
                .render(stack, source, lampType, lampLight, color.getTextureDiffuseColor());
        renderName(stack, source, light);
        stack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private void renderName(PoseStack stack, MultiBufferSource source, int light) {
        String text = getName();
        // A null or blank name draws no label.
        if (text == null || text.isBlank()) {
            return;
        }

        Font font = Minecraft.getInstance().font;
        float paperWidth = LABEL_WIDTH_PIXELS / 16.0F / LABEL_SCALE;
        float paperHeight = LABEL_HEIGHT_PIXELS / 16.0F / LABEL_SCALE;
        // At least one line is allowed, even if the area were shorter than one line spacing.
        int lineCapacity = Math.max(1, (int) (paperHeight / LABEL_LINE_SPACING));
        List<String> lines = wrapLabel(font, text, (int) paperWidth, lineCapacity);

        if (lines.isEmpty()) {
            return;
        }

        stack.pushPose();
        stack.translate(1.0D / 16.0D, 0.77D / 16.0D, 1.0D / 16.0D);
        // Turns the text plane to lie on the lamp's face; the negated Y scale flips the font's
        // downward-growing Y axis.
        stack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        stack.mulPose(Axis.ZP.rotationDegrees(180.0F));
        stack.scale(LABEL_SCALE, -LABEL_SCALE, LABEL_SCALE);

        // The block's height is the spacing between lines plus the last line's own height; 2 lines
        // with a line height of 9 give 17, so the first line starts at −8.5 and the block is
        // centred on the origin.
        float blockHeight = (lines.size() - 1) * LABEL_LINE_SPACING + font.lineHeight;
        float firstY = -blockHeight / 2.0F;

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // Each line is centred on its own width.
            float x = -font.width(line) / 2.0F;
            float y = firstY + i * LABEL_LINE_SPACING;

            // POLYGON_OFFSET draws the text slightly toward the viewer so it does not z-fight with
            // the lamp surface.
            font.drawInBatch(line, x, y, LABEL_COLOR, false, stack.last().pose(), source,
                    Font.DisplayMode.POLYGON_OFFSET, 0, light);
        }

        stack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private static List<String> wrapLabel(Font font, String text, int maximumWidth, int maximumLines) {
        List<String> lines = new ArrayList<>(maximumLines);
        String remaining = text.strip();

        while (!remaining.isEmpty() && lines.size() < maximumLines) {
            String candidate = font.plainSubstrByWidth(remaining, Math.max(1, maximumWidth));
            // If not even one character fits, the loop stops, because the remaining text would
            // never get shorter.
            if (candidate.isEmpty()) {
                break;
            }

            int consumed = candidate.length();
            // Only when the text was cut does it break at the last space. "MASTER CAUTION" cut to
            // "MASTER CAU" becomes "MASTER" with 7 characters consumed. A single word too long for
            // the width has no usable space and is split at the width.
            if (consumed < remaining.length()) {
                int lastSpace = candidate.lastIndexOf(' ');
                if (lastSpace > 0) {
                    candidate = candidate.substring(0, lastSpace);
                    consumed = lastSpace + 1;
                }
            }

            candidate = candidate.strip();
            if (!candidate.isEmpty()) {
                lines.add(candidate);
            }
            // stripLeading drops the spaces between words so the next line does not start with
            // one.
            remaining = remaining.substring(Math.min(consumed, remaining.length())).stripLeading();
        }

        return lines;
    }

    @Override
    public ItemInteractionResult onItemUse(ItemStack stack, Level level, Player player) {
        // Any dye item sets the colour and sends an update so clients redraw the tint; other items
        // go to the superclass.
        if (stack.getItem() instanceof DyeItem dyeItem) {
            color = dyeItem.getDyeColor();
            if (parentBlockEntity != null) {
                parentBlockEntity.networkUpdate(parentBlockEntity.getOrCreate());
            }
            return ItemInteractionResult.SUCCESS;
        }

        return super.onItemUse(stack, level, player);
    }

    @Override
    public boolean saveData(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("color", color.getId());
        tag.putBoolean("lit", lit);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider registries) {
        // Colour is stored as the dye id; a missing key reads 0, which is white's id.
        color = DyeColor.byId(tag.getInt("color"));
        lit = tag.getBoolean("lit");
        return super.loadData(tag, registries);
    }

    public VoxelShape getVoxelShape() {
        // A footprint of 3 by 2 pixels and 1 pixel tall, matching the size given to the
        // superclass.
        return Block.box(0, 0, 0, 3, 1, 2);
    }
}
