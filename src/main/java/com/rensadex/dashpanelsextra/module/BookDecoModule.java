/*
 * Decorative stack of books, 4 by 4 pixels on the panel, whose model changes with the stack count.
 * Stacking is handled by StackedDecoModule, which receives the book item, the number 3 and a
 * supplier for the book model. render picks the stacked model for getCount() and draws it two
 * pixels in from the corner.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class BookDecoModule extends StackedDecoModule {
    /**
     * Built once and shared by every instance; 4 by 4 pixels wide and 3 pixels tall.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 4, 3, 4);

    public BookDecoModule(int x, int y) {
        // The lambda means the client model is only read when the supplier is called, not when the
        // module is built.
        super(DashPanelsExtra.BOOK_MODULE.get(), x, y, 4, 4, Items.BOOK, 3, () -> DashPanelsExtraClient.BOOK);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity panel, PoseStack stack, float partialTicks,
                       MultiBufferSource source, int light, int overlay) {
        stack.pushPose();
        // Offset the stack two pixels in on both horizontal axes.
        stack.translate(2 / 16.0F, 0, 2 / 16.0F);
        // Each count maps to its own pre-built model rather than drawing one book several times.
        DashPanelsExtraClient.bookStack(getCount()).render(stack, source, RenderType.solid(), light);
        stack.popPose();
    }

    @Override
    public VoxelShape getVoxelShape() {
        return SHAPE;
    }
}
