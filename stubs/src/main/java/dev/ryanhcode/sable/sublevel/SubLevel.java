// Stand-in for Sable's SubLevel (a set of blocks that moves as one), written from this mod's callers. Its blocks
// keep their own positions in the level; the pose says where they are in the world, and the velocity (blocks per
// second) how fast they move there.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class SubLevel implements SubLevelAccess {
    private final Level level;
    private final Set<BlockPos> blocks = new HashSet<>();
    private Pose3d logicalPose;
    private Pose3d lastPose;
    private Vec3 velocity = Vec3.ZERO;

    public SubLevel(Level level, Pose3d pose) {
        this.level = level;
        this.logicalPose = pose;
        this.lastPose = pose;
    }

    public Level getLevel() {
        return level;
    }

    public void addBlock(BlockPos pos) {
        blocks.add(pos.immutable());
    }

    public boolean contains(BlockPos pos) {
        return blocks.contains(pos);
    }

    public Set<BlockPos> getBlocks() {
        return blocks;
    }

    /** The pose of this tick; the previous one becomes lastPose. */
    public void setPose(Pose3d pose) {
        lastPose = logicalPose;
        logicalPose = pose;
    }

    @Override
    public Pose3dc logicalPose() {
        return logicalPose;
    }

    public Pose3dc lastPose() {
        return lastPose;
    }

    public Vec3 getVelocity() {
        return velocity;
    }

    public void setVelocity(Vec3 velocity) {
        this.velocity = velocity;
    }

    /** A point in this sub-level's own coordinates, in the world. */
    public Vec3 toWorld(Vec3 local) {
        Vector3d world = logicalPose.transformPosition(new Vector3d(local.x, local.y, local.z));
        return new Vec3(world.x, world.y, world.z);
    }
}
