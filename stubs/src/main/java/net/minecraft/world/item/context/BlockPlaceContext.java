// Stand-in for Minecraft's BlockPlaceContext (where a used block item would place its block), written from this mod's callers.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getPlayer(), context.getHand(), context.getHitResult());
        this.relativePos = context.getClickedPos().relative(context.getClickedFace());
        this.replaceClicked = context.getLevel().getBlockState(context.getClickedPos()).isAir();
    }

    /** The clicked block itself when it can be replaced (air), else the block next to the clicked face. */
    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    /** Only air can be placed into in the stand-in world. */
    public boolean canPlace() {
        return getLevel().getBlockState(getClickedPos()).isAir();
    }
}
