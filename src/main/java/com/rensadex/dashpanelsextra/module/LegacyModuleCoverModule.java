/*
 * Defines a 3x1 panel module that draws nothing and has an empty shape, so it has no visible
 * geometry or outline.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.mojang.blaze3d.vertex.PoseStack;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class LegacyModuleCoverModule extends RectangularModule implements DashPanelsExtraLuaModule {
    public LegacyModuleCoverModule(final int x, final int y) {
        super(DashPanelsExtra.MODULE_COVER_MODULE.get(), x, y, 3, 1);
    }

    @Override
    public void render(final AbstractPanelBlockEntity be, final PoseStack poseStack,
                       final float pticks, final MultiBufferSource bufferSource,
                       final int packedLight, final int packedOverlay) {
    }

    public VoxelShape getVoxelShape() {
        return Shapes.empty();
    }
}
