// Stand-in for Minecraft's WorldBorder, written from this mod's callers: the default border of a new world.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final double HALF_SIZE = 2.9999984E7D;

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() >= -HALF_SIZE && pos.getX() + 1 <= HALF_SIZE
                && pos.getZ() >= -HALF_SIZE && pos.getZ() + 1 <= HALF_SIZE;
    }
}
