// Stand-in for Create Radar's data link block entity, written from this mod's callers.
package com.happysg.radar.block.datalink;

import com.happysg.radar.RadarStandIn;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A placed data link; what it links is kept by whoever placed it (in its persistent data). */
public class DataLinkBlockEntity extends BlockEntity {
    public DataLinkBlockEntity(BlockPos pos, BlockState state) {
        super(RadarStandIn.DATA_LINK_BLOCK_ENTITY.get(), pos, state);
    }
}
