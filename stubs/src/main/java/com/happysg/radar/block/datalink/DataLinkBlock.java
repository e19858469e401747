// Stand-in for Create Radar's data link block, written from this mod's callers.
package com.happysg.radar.block.datalink;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class DataLinkBlock extends Block implements EntityBlock {
    public DataLinkBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DataLinkBlockEntity(pos, state);
    }
}
