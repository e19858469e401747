// Stand-in for Create Radar's radar track, written from this mod's callers.
package com.happysg.radar.block.radar.track;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

/**
 * One thing the radar has seen: its id, where it was, how it moved, and the game time it was
 * scanned. Saved as {id, x, y, z, vx, vy, vz, scannedTime}.
 */
public class RadarTrack {
    private final String id;
    private Vec3 position;
    private Vec3 velocity;
    private long scannedTime;

    public RadarTrack(String id, Vec3 position, Vec3 velocity, long scannedTime) {
        this.id = id;
        this.position = position;
        this.velocity = velocity;
        this.scannedTime = scannedTime;
    }

    public String id() {
        return id;
    }

    public Vec3 position() {
        return position;
    }

    public Vec3 velocity() {
        return velocity;
    }

    public long scannedTime() {
        return scannedTime;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public void setVelocity(Vec3 velocity) {
        this.velocity = velocity;
    }

    public void setScannedTime(long scannedTime) {
        this.scannedTime = scannedTime;
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        tag.putDouble("x", position.x);
        tag.putDouble("y", position.y);
        tag.putDouble("z", position.z);
        tag.putDouble("vx", velocity.x);
        tag.putDouble("vy", velocity.y);
        tag.putDouble("vz", velocity.z);
        tag.putLong("scannedTime", scannedTime);
        return tag;
    }

    /** Null when the tag names no track. */
    public static RadarTrack deserializeNBT(CompoundTag tag) {
        if (!tag.contains("id")) {
            return null;
        }
        return new RadarTrack(tag.getString("id"),
                new Vec3(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z")),
                new Vec3(tag.getDouble("vx"), tag.getDouble("vy"), tag.getDouble("vz")),
                tag.getLong("scannedTime"));
    }
}
