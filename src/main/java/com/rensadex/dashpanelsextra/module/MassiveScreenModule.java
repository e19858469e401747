/*
 * Defines a 16x12 screen module with no model offset, using ScreenModule's default feed pose.
 * setValues delegates unchanged to ScreenModule.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;

import java.util.function.BiConsumer;

import moth.boxxed.panels.api.module.io.IMultiOutput;
import moth.boxxed.panels.util.PreLoadedModel;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class MassiveScreenModule extends ScreenModule implements IMultiOutput {
    public MassiveScreenModule(final int x, final int y) {
        super(DashPanelsExtra.MASSIVE_SCREEN_MODULE_MODULE.get(), x, y, 16, 12);
    }

    @Override
    public void setValues(final BiConsumer<String, AnalogRunnable> sink) {
        super.setValues(sink);
    }

    @OnlyIn(Dist.CLIENT)
    @Override protected PreLoadedModel renderModel() { return DashPanelsExtraClient.MASSIVE_SCREEN_MODULE; }
    @Override protected double modelOffsetX() { return 0; }
    @Override protected double modelOffsetZ() { return 0; }
    /**
     * The feed spans pixels 4.75 to 15.25 by 0.75 to 11.25, a square 10.5 pixels on each side.
     */
    @Override protected float feedX0() { return 4.75f / 16; }
    @Override protected float feedX1() { return 15.25f / 16; }
    @Override protected float feedZ0() { return 0.75f / 16; }
    @Override protected float feedZ1() { return 11.25f / 16; }
    @Override protected float feedY() { return 2.025f / 16; }

    @Override
    public VoxelShape getVoxelShape() {
        // Combines a 2-pixel base over the full footprint with a 4-pixel-wide left block rising to
        // 4 pixels. Two 0.01-pixel-thin strips on the back and right edges complete the frame.
        return Shapes.or(
                Block.box(0, 0, 0, 16, 2, 12),
                Block.box(0, 2, 0, 4, 4, 12),
                Block.box(4, 2, 11.99, 16, 4, 12),
                Block.box(15.99, 2, 0, 16, 4, 12)
        );
    }
}
