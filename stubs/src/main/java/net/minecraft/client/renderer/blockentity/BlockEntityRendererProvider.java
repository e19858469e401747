// Stand-in for Minecraft's BlockEntityRendererProvider (makes a block entity type's renderer), written for the radar monitor stand-in's renderer.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What the game hands a renderer when making it; the stand-in has nothing to hand over. */
    class Context {
    }
}
