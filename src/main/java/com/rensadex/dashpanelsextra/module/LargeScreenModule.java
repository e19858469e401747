/*
 * Defines a 12x6 screen module that supplies ScreenModule's layout hooks: the model, its offset,
 * the feed rectangle in block units and a tilt for the feed pose. setValues delegates unchanged,
 * so outputs are whatever ScreenModule produces.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.BiConsumer;

import moth.boxxed.panels.api.module.io.IMultiOutput;
import moth.boxxed.panels.util.PreLoadedModel;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class LargeScreenModule extends ScreenModule implements IMultiOutput {
    public LargeScreenModule(final int x, final int y) {
        super(DashPanelsExtra.LARGE_SCREEN_MODULE_MODULE.get(), x, y, 12, 6);
    }

    @Override
    public void setValues(final BiConsumer<String, AnalogRunnable> sink) {
        super.setValues(sink);
    }

    @OnlyIn(Dist.CLIENT)
    @Override protected PreLoadedModel renderModel() { return DashPanelsExtraClient.LARGE_SCREEN_MODULE; }
    /**
     * Shifts the model by -2 and -5 pixels relative to the module origin.
     */
    @Override protected double modelOffsetX() { return -2 / 16.0; }
    @Override protected double modelOffsetZ() { return -5 / 16.0; }
    /**
     * The feed spans pixels 4.5 to 11.5 by 4.8 to 9.8, a 7 by 5 pixel area.
     */
    @Override protected float feedX0() { return 4.5f / 16; }
    @Override protected float feedX1() { return 11.5f / 16; }
    @Override protected float feedZ0() { return 4.8f / 16; }
    @Override protected float feedZ1() { return 9.8f / 16; }
    @Override protected float feedY() { return 2.025f / 16; }

    @Override
    protected void transformFeedPose(final PoseStack pose) {
        // Unlike MassiveScreenModule, this variant overrides the feed pose instead of keeping the
        // inherited transform.
        rotateFeedX(pose, -22.5f, 8, 2.005f, 7.3f);
    }

    @Override
    public VoxelShape getVoxelShape() {
        // Combines a 1-pixel base over the full footprint with two 2-pixel side posts rising to 3
        // pixels. A back strip from z 4.8, the same as feedZ0, joins them.
        return Shapes.or(
                Block.box(0, 0, 0, 12, 1, 6),
                Block.box(0, 1, 0, 2, 3, 6),
                Block.box(2, 1, 4.8, 10, 3, 6),
                Block.box(10, 1, 0, 12, 3, 6)
        );
    }
}
