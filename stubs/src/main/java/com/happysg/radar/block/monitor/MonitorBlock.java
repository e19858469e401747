// Stand-in for Create Radar's monitor block, written from this mod's callers.
package com.happysg.radar.block.monitor;

import com.happysg.radar.RadarStandIn;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Monitors placed side by side form no shared display in this stub, unlike Create Radar, whose
 * monitors merge into one larger screen.
 */
public class MonitorBlock extends Block implements EntityBlock {
    public MonitorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MonitorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (type != RadarStandIn.MONITOR_BLOCK_ENTITY.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, blockEntity) -> ((MonitorBlockEntity) blockEntity).tick();
    }
}
