// Stand-in for Create's display target, written from this mod's callers.
package com.simibubi.create.api.behaviour.display;

import java.util.List;

import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Something a display link can write text to, bound to the blocks that show it. */
public abstract class DisplayTarget {
    public static final SimpleRegistry<Block, DisplayTarget> BY_BLOCK = new SimpleRegistry<>();

    /** The target bound to the block at pos; null when there is none. */
    public static DisplayTarget get(LevelAccessor level, BlockPos pos) {
        return BY_BLOCK.get(level.getBlockState(pos).getBlock());
    }

    /** Writes the lines of text starting at the given line. */
    public abstract void acceptText(int line, List<MutableComponent> text, DisplayLinkContext context);

    /** How many lines and columns the target shows. */
    public abstract DisplayTargetStats provideStats(DisplayLinkContext context);

    /** The box outlined while a player aims a display link at the target: the block itself. */
    @OnlyIn(Dist.CLIENT)
    public AABB getMultiblockBounds(LevelAccessor level, BlockPos pos) {
        return new AABB(pos);
    }
}
