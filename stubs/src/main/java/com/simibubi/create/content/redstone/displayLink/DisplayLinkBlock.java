// Stand-in for Create's display link block, written from this mod's callers.
package com.simibubi.create.content.redstone.displayLink;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class DisplayLinkBlock extends Block implements EntityBlock {
    public DisplayLinkBlock(Properties properties) {
        super(properties);
    }

    /**
     * No ticker: unlike Create's link, nothing refreshes by itself.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DisplayLinkBlockEntity(pos, state);
    }
}
