/*
 * Reads flight-instrument values for a block entity on a Sable sub-level, calling Sable only
 * through reflected handles. initialize resolves Sable's HELPER object and eight methods once and
 * caches them in static fields. sample then uses those handles to find the block's sub-level,
 * query velocities and projected position at the block centre, and turn the sub-level's current
 * and previous pose orientations into attitude and rates. A failure in either step yields ZERO,
 * and only the first sampling failure is logged.
 */
package com.rensadex.dashpanelsextra.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.slf4j.Logger;

/**
 * Optional Sable support for DashPanels Extra's flight instruments.
 *
 * <p>The Sable API is touched only through reflection, so the mod still runs when Sable is absent;
 * in that case every sample is {@link #ZERO}.</p>
 */
public final class SableFlightInstrumentsCompat {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * All readings are zero and onSubLevel is false; sample returns this for null input, an
     * unavailable bridge, a block not on a sub-level, or a caught failure.
     */
    public static final Sample ZERO = new Sample(false, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);

    /**
     * initialized is set before resolution starts, so a failed lookup is never retried and
     * available stays false for the rest of the run.
     */
    private static boolean initialized;
    private static boolean available;

    /**
     * helper receives the companion calls (getContaining through projectOut), while logicalPose
     * and lastPose are invoked on a sub-level and poseOrientation on a pose.
     */
    private static Object helper;
    private static Method getContaining;
    private static Method getContainingClient;
    private static Method getAirVelocity;
    private static Method getVelocity;
    private static Method projectOut;
    private static Method logicalPose;
    private static Method lastPose;
    private static Method poseOrientation;
    /**
     * Keeps repeated sampling failures from logging the same error on every call.
     */
    private static boolean sampleFailureLogged;

    private SableFlightInstrumentsCompat() {
    }

    public static Sample sample(BlockEntity blockEntity) {
        if (blockEntity == null || blockEntity.getLevel() == null || !initialize()) {
            return ZERO;
        }

        try {
            Level level = blockEntity.getLevel();
            // Client and server levels use different Sable lookups, so the level's side picks
            // which handle finds the containing sub-level.
            Method containing = level.isClientSide() ? getContainingClient : getContaining;
            Object subLevel = containing.invoke(helper, blockEntity);
            if (subLevel == null) {
                return ZERO;
            }

            // Queries use the block centre, e.g. block (3, 64, -2) becomes (3.5, 64.5, -1.5);
            // altitude is the y of this point after projectOut.
            final Vec3 local = Vec3.atCenterOf(blockEntity.getBlockPos());
            Vec3 airVelocity = (Vec3) getAirVelocity.invoke(helper, level, local);
            Vec3 groundVelocity = (Vec3) getVelocity.invoke(helper, level, local);
            Vec3 projected = (Vec3) projectOut.invoke(helper, level, local);
            // Both the logical pose and the last pose are converted to attitudes so the rates
            // below come from the change between them.
            Object pose = logicalPose.invoke(subLevel);
            Object previousPose = lastPose.invoke(subLevel);
            Quaterniondc orientation = (Quaterniondc) poseOrientation.invoke(pose);
            Quaterniondc previousOrientation = (Quaterniondc) poseOrientation.invoke(previousPose);
            Attitude attitude = attitude(orientation);
            Attitude previousAttitude = attitude(previousOrientation);

            // Per-tick orientation deltas are converted to degrees per second (20 ticks/s). They are
            // kept signed and wrapped so a crossing of ±180° does not show up as a false spike.
            double yawRate = wrapSigned(attitude.headingDegrees - previousAttitude.headingDegrees) * 20.0D;
            // For example, a heading going from 359 to 1 gives a raw delta of -358, which
            // wrapSigned turns into 2, so yawRate is 40 degrees per second.
            double rollRate = wrapSigned(attitude.rollDegrees - previousAttitude.rollDegrees) * 20.0D;

            // Airspeed is the length of the air-relative velocity; the ground velocity's y is
            // multiplied by 60 for the per-minute field.
            double speed = airVelocity.length();
            double vertical = groundVelocity.y * 60.0D;
            double altitude = projected.y;
            // Bank angle of a coordinated turn, atan(v·ω/g) with g = 9.81: speed 20 and yawRate 30
            // give ω ≈ 0.524 rad/s, v·ω ≈ 10.47, and about 46.9 degrees.
            double expectedRoll = Math.toDegrees(Math.atan2(speed * Math.toRadians(yawRate), 9.81D));
            // Slip is zero when the actual roll matches that expected bank, including level
            // straight flight.
            double slip = wrapSigned(attitude.rollDegrees - expectedRoll);

            return new Sample(true, speed, altitude, vertical, attitude.pitchDegrees,
                    attitude.rollDegrees, attitude.headingDegrees, yawRate, rollRate, slip);
        } catch (ReflectiveOperationException | LinkageError | ClassCastException exception) {
            if (!sampleFailureLogged) {
                sampleFailureLogged = true;
                LOGGER.error("DashPanels Extra could not sample Sable flight-instrument data", exception);
            }
            return ZERO;
        }
    }

    /**
     * Synchronized so concurrent first calls resolve the handles once; available requires every
     * class, field and method lookup to succeed and HELPER to be non-null.
     */
    private static synchronized boolean initialize() {
        if (initialized) {
            return available;
        }
        initialized = true;

        try {
            Class<?> sableClass = Class.forName("dev.ryanhcode.sable.Sable");
            Class<?> helperClass = Class.forName("dev.ryanhcode.sable.ActiveSableCompanion");
            Class<?> subLevelClass = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel");
            Class<?> poseClass = Class.forName("dev.ryanhcode.sable.companion.math.Pose3dc");

            Field helperField = sableClass.getField("HELPER");
            helper = helperField.get(null);

            getContaining = helperClass.getMethod("getContaining", BlockEntity.class);
            getContainingClient = helperClass.getMethod("getContainingClient", BlockEntity.class);
            getAirVelocity = helperClass.getMethod("getVelocityRelativeToAir", Level.class, Vec3.class);
            getVelocity = helperClass.getMethod("getVelocity", Level.class, Vec3.class);
            projectOut = helperClass.getMethod("projectOutOfSubLevel", Level.class, Vec3.class);
            logicalPose = subLevelClass.getMethod("logicalPose");
            lastPose = subLevelClass.getMethod("lastPose");
            poseOrientation = poseClass.getMethod("orientation");
            available = helper != null;
        } catch (ReflectiveOperationException | LinkageError exception) {
            available = false;
            LOGGER.error("DashPanels Extra could not initialize its optional Sable flight-instrument bridge", exception);
        }

        return available;
    }

    /**
     * Maps any angle into [0, 360): -90 stays -90 after the remainder and becomes 270, while 450
     * becomes 90.
     */
    private static double wrapDegrees(double angle) {
        angle %= 360.0D;
        return angle < 0.0D ? angle + 360.0D : angle;
    }

    /**
     * Maps any angle into [-180, 180]: 270 becomes -90 and -358 becomes 2.
     */
    private static double wrapSigned(double angle) {
        angle %= 360.0D;
        if (angle > 180.0D) angle -= 360.0D;
        if (angle < -180.0D) angle += 360.0D;
        return angle;
    }

    /**
     * Rotates the body's forward, right and up axes by the orientation. The identity gives pitch
     * 0, roll atan2(0, 1) = 0 and heading 0. forward.y is clamped before asin so rounding past ±1
     * cannot produce NaN, and forward.y = 0.5 gives pitch -30.
     */
    private static Attitude attitude(Quaterniondc orientation) {
        var forward = orientation.transform(new Vector3d(0.0D, 0.0D, 1.0D));
        var right = orientation.transform(new Vector3d(1.0D, 0.0D, 0.0D));
        var up = orientation.transform(new Vector3d(0.0D, 1.0D, 0.0D));
        double pitch = -Math.toDegrees(Math.asin(Math.max(-1.0D, Math.min(1.0D, forward.y))));
        double roll = Math.toDegrees(Math.atan2(right.y, up.y));
        double heading = wrapDegrees(Math.toDegrees(Math.atan2(forward.x, forward.z)));
        return new Attitude(pitch, roll, heading);
    }

    /**
     * Heading lies in [0, 360), pitch in [-90, 90] and slip in [-180, 180]; the rates are wrapped
     * deltas times 20, so they reach at most ±3600.
     */
    public record Sample(
            boolean onSubLevel,
            double airspeedBlocksPerSecond,
            double altitudeBlocks,
            double verticalSpeedBlocksPerMinute,
            double pitchDegrees,
            double rollDegrees,
            double headingDegrees,
            double yawRateDegreesPerSecond,
            double rollRateDegreesPerSecond,
            double slipDegrees
    ) {
    }

    /**
     * Attitude of one orientation, used for the current and previous poses.
     */
    private record Attitude(double pitchDegrees, double rollDegrees, double headingDegrees) {
    }
}
