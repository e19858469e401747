// Stand-in for Sable's ActiveSableCompanion, written from this mod's callers (reached by reflection): it knows
// the sub-levels of each level (a run adds them), which one holds a block, and how fast a point on it moves.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class ActiveSableCompanion {
    /** An entity this close (in blocks) to a block of a sub-level rides along with it. */
    private static final double TRACKING_DISTANCE = 2.0D;

    private final List<SubLevel> subLevels = new CopyOnWriteArrayList<>();

    public void addSubLevel(SubLevel subLevel) {
        subLevels.add(subLevel);
    }

    public SubLevel getContaining(BlockEntity blockEntity) {
        return containing(blockEntity.getLevel(), blockEntity.getBlockPos());
    }

    public SubLevel getContainingClient(BlockEntity blockEntity) {
        return containing(blockEntity.getLevel(), blockEntity.getBlockPos());
    }

    /** There is no wind here, so the air is still and this is the ground velocity. */
    public Vec3 getVelocityRelativeToAir(Level level, Vec3 pos) {
        return getVelocity(level, pos);
    }

    /** The velocity (blocks per second) of a point given in sub-level coordinates; zero off any sub-level. */
    public Vec3 getVelocity(Level level, Vec3 pos) {
        SubLevel subLevel = containing(level, BlockPos.containing(pos.x, pos.y, pos.z));
        return subLevel == null ? Vec3.ZERO : subLevel.getVelocity();
    }

    /** The velocity (blocks per second) of the sub-level at a world point; the whole sub-level moves alike. */
    public Vec3 getVelocity(Level level, SubLevelAccess subLevel, Vec3 pos) {
        return subLevel instanceof SubLevel moving ? moving.getVelocity() : Vec3.ZERO;
    }

    /** A point on a sub-level to where it is in the world; any other point stays. */
    public Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        SubLevel subLevel = containing(level, BlockPos.containing(pos.x, pos.y, pos.z));
        return subLevel == null ? pos : subLevel.toWorld(pos);
    }

    /** The sub-level the entity is on: one with a block (in the world) within TRACKING_DISTANCE of it. */
    public SubLevelAccess getTrackingSubLevel(Entity entity) {
        for (SubLevel subLevel : subLevels) {
            if (subLevel.getLevel() != entity.level()) {
                continue;
            }
            for (BlockPos pos : subLevel.getBlocks()) {
                Vec3 center = subLevel.toWorld(Vec3.atCenterOf(pos));
                if (center.distanceToSqr(entity.position()) <= TRACKING_DISTANCE * TRACKING_DISTANCE) {
                    return subLevel;
                }
            }
        }
        return null;
    }

    private SubLevel containing(Level level, BlockPos pos) {
        for (SubLevel subLevel : subLevels) {
            if (subLevel.getLevel() == level && subLevel.contains(pos)) {
                return subLevel;
            }
        }
        return null;
    }
}
