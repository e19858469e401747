/*
 * A 5 by 6 panel module built on the animated toggle parent. The two model overrides supply a
 * fixed base and a moving piece, and the parent passes a progress value into transformMovingPart
 * to pose the moving piece.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;

import moth.boxxed.panels.util.PreLoadedModel;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class MechanicalLatchModule extends AnimatedToggleModule {
    public MechanicalLatchModule(final int x, final int y) {
        super(DashPanelsExtra.MECHANICAL_LATCH_MODULE.get(), x, y, 5, 6);
    }

    @Override
    protected PreLoadedModel baseModel() {
        return DashPanelsExtraClient.MECHANICAL_LATCH_BASE;
    }

    @Override
    protected PreLoadedModel movingModel() {
        return DashPanelsExtraClient.MECHANICAL_LATCH_MOVING;
    }

    @Override
    protected void transformMovingPart(final PoseStack pose, final float progress) {
        // The angle scales linearly with progress, so progress 0.5 gives -70 degrees and progress
        // 1 gives -140.
        rotateX(pose, 2.5F, 0.7F, 1F, -140F * progress);
    }

    @Override
    public VoxelShape getVoxelShape() {
        return Block.box(0, 0, 0, 5, 1, 6);
    }
}
