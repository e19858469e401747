/*
 * Defines a three-by-three lever module that reuses the animated toggle base, supplying a fixed
 * base model, a moving model and a tilt of up to 120 degrees for the moving part as the toggle
 * animation progresses.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;

import moth.boxxed.panels.util.PreLoadedModel;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class IndustrialLeverModule extends AnimatedToggleModule {

	public IndustrialLeverModule(int x, int y) {
		// The two trailing 3s give the module a 3 by 3 footprint on the panel grid, which the flat
		// collision box below matches.
		super(DashPanelsExtra.INDUSTRIAL_LEVER_MODULE.get(), x, y, 3, 3);
	}

	@Override
	protected PreLoadedModel baseModel() {
		return DashPanelsExtraClient.INDUSTRIAL_LEVER_BASE;
	}

	@Override
	protected PreLoadedModel movingModel() {
		return DashPanelsExtraClient.INDUSTRIAL_LEVER_MOVING;
	}

	@Override
	protected void transformMovingPart(PoseStack poseStack, float progress) {
		// Swings the moving part about the X axis through the point (1.5, 1.25, 1.5): progress 0
		// leaves it at rest, 0.5 gives -60 degrees and 1 gives -120 degrees.
		rotateX(poseStack, 1.5F, 1.25F, 1.5F, -120.0F * progress);
	}

	@Override
	public VoxelShape getVoxelShape() {
		// Collision is a slab 3 wide, 1 high and 3 deep in Block.box units, so the swinging handle
		// has no collision of its own.
		return Block.box(0, 0, 0, 3, 1, 3);
	}

}
