// Stand-in for Create's display link context, written from this mod's callers.
package com.simibubi.create.content.redstone.displayLink;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The link that writes, and the level it is in. */
public class DisplayLinkContext {
    private final Level level;
    private final DisplayLinkBlockEntity blockEntity;

    public DisplayLinkContext(Level level, DisplayLinkBlockEntity blockEntity) {
        this.level = level;
        this.blockEntity = blockEntity;
    }

    public Level level() {
        return level;
    }

    public DisplayLinkBlockEntity blockEntity() {
        return blockEntity;
    }

    public BlockEntity getTargetBlockEntity() {
        return level.getBlockEntity(blockEntity.getTargetPosition());
    }
}
