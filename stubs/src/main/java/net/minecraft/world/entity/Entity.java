// Stand-in for Minecraft's Entity, written from this mod's callers: a position, a look direction and a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    private final UUID uuid;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean shiftKeyDown;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public float getEyeHeight() {
        return 0.0F;
    }

    /** The stand-in keeps no previous-tick position, so every partial tick gives the current eyes. */
    public Vec3 getEyePosition(float partialTick) {
        return position.add(0.0D, getEyeHeight(), 0.0D);
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** The stand-in keeps no previous-tick rotation, so every partial tick gives the current pitch. */
    public float getViewXRot(float partialTick) {
        return xRot;
    }

    /** The unit vector the entity looks along: pitch down is positive, yaw 0 faces south (+z). */
    public Vec3 getViewVector(float partialTick) {
        float pitch = (float) Math.toRadians(xRot);
        float yaw = (float) Math.toRadians(-yRot);
        float horizontal = Mth.cos(pitch);
        return new Vec3(Mth.sin(yaw) * horizontal, -Mth.sin(pitch), Mth.cos(yaw) * horizontal);
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isLocalPlayer() {
        return false;
    }
}
