/*
 * Makes a decorative stack of up to eight paper sheets on a 4-by-5 footprint. Using paper adds a
 * sheet: on the server the item is used up unless the player is in creative mode, a sound plays
 * and the new count is synced, while the client raises its own count at once. A paper with a
 * custom name also names an unnamed stack. render() draws the stack model for the current count
 * and prints the name on the top sheet. The label's height and turn come from per-count tables,
 * and the text is word-wrapped to fit the sheet.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class PaperDecoModule extends StackedDecoModule {
    private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 4.0, 1.0, 5.0);
    /**
     * Top-sheet height in pixels and its turn about the vertical axis, indexed by count minus one;
     * both tables need one entry per possible count.
     */
    private static final double[] TOP_SHEET_Y_PIXELS = new double[] {
            0.01D, 0.11D, 0.21D, 0.31D, 0.41D, 0.51D, 0.61D, 0.71D
    };
    private static final float[] TOP_SHEET_Y_ROTATIONS = new float[] {
            0.0F, 22.5F, -22.5F, 0.0F, 0.0F, 22.5F, 22.5F, -22.5F
    };
    private static final float TEXT_SCALE = 0.0055F;
    private static final float TEXT_LINE_SPACING = 7.0F;
    private static final float TEXT_MAX_WIDTH = 41.477276F;
    /**
     * With a line spacing of 7, this allows (int)(53.977 / 7) = 7 label lines; the width is cut to
     * 41 font units in wrapLabel.
     */
    private static final float TEXT_MAX_HEIGHT = 53.977272F;
    private static final float TEXT_LEFT_PIXELS = -1.72F;
    private static final float TEXT_TOP_PIXELS = 2.18F;

    public PaperDecoModule(int x, int y) {
        super(
                DashPanelsExtra.PAPER_MODULE.get(),
                x,
                y,
                4,
                5,
                Items.PAPER,
                8,
                () -> DashPanelsExtraClient.PAPER
        );
    }

    @Override
    public ItemInteractionResult onItemUse(ItemStack stack, Level level, Player player) {
        // Anything other than paper, or a use on a full stack of 8, goes to the parent's handling.
        if (!stack.is(Items.PAPER) || this.getCount() >= 8) {
            return super.onItemUse(stack, level, player);
        }

        if ((this.name == null || this.name.isBlank()) && stack.has(DataComponents.CUSTOM_NAME)) {
            this.name = stack.getHoverName().getString();
        }

        if (!level.isClientSide) {
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            level.playSound(null, this.getParentPos(), SoundEvents.ITEM_FRAME_ADD_ITEM,
                    SoundSource.BLOCKS, 0.35F, 1.0F + (this.getCount() + 1) * 0.05F);
            this.setCount(this.getCount() + 1);
            this.sync();
        } else {
            // The client raises its count right away so the new sheet shows before the server's
            // sync arrives.
            this.setCount(this.getCount() + 1);
        }

        return ItemInteractionResult.SUCCESS;
    }

    @Override
    public boolean saveData(CompoundTag tag, HolderLookup.Provider registries) {
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider registries) {
        return super.loadData(tag, registries);
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        poseStack.translate(0.5D / 4.0D, 0.0D, 0.25D / 1.6D);
        // The stack model is chosen by the current count and drawn in the same shifted pose as the
        // label.
        DashPanelsExtraClient.paperStack(this.getCount()).render(poseStack, bufferSource, RenderType.cutout(), packedLight);
        this.renderLabel(poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private void renderLabel(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Font font = Minecraft.getInstance().font;
        String moduleName = this.getName();
        if (moduleName == null || moduleName.isBlank()) {
            return;
        }

        List<String> lines = wrapLabel(font, moduleName);
        if (lines.isEmpty()) {
            return;
        }

        // The count is clamped into the table range: a count of 0 uses index 0, and a count of 8
        // uses index 7.
        int index = Math.max(0, Math.min(TOP_SHEET_Y_PIXELS.length - 1, this.getCount() - 1));
        poseStack.pushPose();
        // Raises the label 0.012 pixels above the sheet so the text sits just over its surface.
        poseStack.translate(0.0D, (TOP_SHEET_Y_PIXELS[index] + 0.012D) / 16.0D, 0.0D);
        poseStack.mulPose(Axis.YP.rotationDegrees(TOP_SHEET_Y_ROTATIONS[index]));
        // Lays the text flat on the sheet; the negative Y scale below flips the font's downward Y
        // so the lines read the right way up.
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
        poseStack.translate(TEXT_LEFT_PIXELS / 16.0F, TEXT_TOP_PIXELS / 16.0F, 0.0D);
        poseStack.scale(TEXT_SCALE, -TEXT_SCALE, TEXT_SCALE);

        for (int i = 0; i < lines.size(); i++) {
            // Line i is drawn i * 7 font units below the first, before the scale is applied.
            font.drawInBatch(lines.get(i), 0.0F, i * TEXT_LINE_SPACING, 0x202020, false, poseStack.last().pose(), bufferSource, Font.DisplayMode.POLYGON_OFFSET, 0, packedLight);
        }
        poseStack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private static List<String> wrapLabel(Font font, String text) {
        int maxWidth = Math.max(1, (int) TEXT_MAX_WIDTH);
        int maxLines = Math.max(1, (int) (TEXT_MAX_HEIGHT / TEXT_LINE_SPACING));
        List<String> lines = new ArrayList<>(maxLines);
        String remaining = text.strip();

        while (!remaining.isEmpty() && lines.size() < maxLines) {
            // Takes the longest prefix that fits in the width, then backs up to its last space so
            // words are not split. For example, "Shopping list for today" might fit as "Shopping
            // list fo"; the space at 13 turns this into "Shopping list", and "for today" is left
            // for the next line.
            String line = font.plainSubstrByWidth(remaining, maxWidth);
            if (line.isEmpty()) {
                break;
            }
            if (line.length() < remaining.length()) {
                int cutIndex = line.length();
                int lastSpace = line.lastIndexOf(' ');
                // A space at index 0, or no space at all, keeps the hard cut at the width limit.
                if (lastSpace > 0) {
                    line = line.substring(0, lastSpace);
                    cutIndex = lastSpace + 1;
                }
                line = line.stripTrailing();
                if (!line.isEmpty()) {
                    lines.add(line);
                }
                remaining = remaining.substring(Math.min(cutIndex, remaining.length())).stripLeading();
            } else {
                line = line.stripTrailing();
                if (!line.isEmpty()) {
                    lines.add(line);
                }
                // The rest fit on this line, so wrapping ends; any text beyond the line limit is
                // dropped.
                break;
            }
        }

        return lines;
    }

    @Override
    public VoxelShape getVoxelShape() {
        return SHAPE;
    }
}
