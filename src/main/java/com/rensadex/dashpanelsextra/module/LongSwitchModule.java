/*
 * Defines a 2x4 toggle whose base and moving models come from the client registry.
 * AnimatedToggleModule supplies the animation progress that positions the moving part.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;

import moth.boxxed.panels.util.PreLoadedModel;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class LongSwitchModule extends AnimatedToggleModule {
    public LongSwitchModule(final int x, final int y) {
        super(DashPanelsExtra.LONG_SWITCH_MODULE.get(), x, y, 2, 4);
    }

    @Override protected PreLoadedModel baseModel() { return DashPanelsExtraClient.LONG_SWITCH_BASE; }
    @Override protected PreLoadedModel movingModel() { return DashPanelsExtraClient.LONG_SWITCH_MOVING; }
    @Override protected void transformMovingPart(final PoseStack pose, final float progress) {
        // Slides along Z by up to 2 pixels: progress 0 leaves it in place and progress 1 moves it
        // 2/16 of a block.
        pose.translate(0, 0, (2f * progress) / 16f);
    }

    @Override public VoxelShape getVoxelShape() { return Block.box(0, 0, 0, 2, 1, 4); }
}
