/*
 * Base for modules that only draw one preloaded model. Subclasses supply the type, grid size and
 * model, and get the default Lua methods from DashPanelsExtraLuaModule. Each gets a near-flat
 * hitbox matching its width and height.
 */
package com.rensadex.dashpanelsextra.module;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Supplier;

import moth.boxxed.panels.api.module.ModuleType;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.util.PreLoadedModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public abstract class DecorativeModule extends RectangularModule implements DashPanelsExtraLuaModule {
    /**
     * Hitbox height in Block.box's sixteenth-of-a-block units, which makes the shape a thin sheet.
     */
    private static final double DECORATION_HITBOX_HEIGHT = 0.03125;

    private final Supplier<PreLoadedModel> model;
    private final VoxelShape shape;

    protected DecorativeModule(ModuleType<?> type, int x, int y, int width, int height, Supplier<PreLoadedModel> model) {
        super(type, x, y, width, height);
        this.model = model;
        // The shape is built once from the module's width and height, and getVoxelShape returns
        // this same instance.
        this.shape = Block.box(0, 0, 0, width, DECORATION_HITBOX_HEIGHT, height);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The supplier is resolved on every render call rather than in the constructor.
        model.get().render(poseStack, bufferSource, RenderType.solid(), packedLight);
    }

    public VoxelShape getVoxelShape() {
        return shape;
    }
}
