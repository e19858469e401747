package com.rensadex.dashpanelsextra.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Optional Sable bridge for steering sensitivity.
 *
 * <p>The class resolves Sable only when invoked. DashPanels Extra therefore
 * still boots normally when Sable is absent; a caught {@link LinkageError}
 * simply disables the lookup.
 */
public final class SableSteeringSensitivityCompat {
    private static final double TICKS_PER_SECOND = 20.0D;

    private static boolean initialized;
    private static boolean available;

    private static Object helper;
    private static Method getTrackingSubLevel;
    private static Method getVelocity;

    private SableSteeringSensitivityCompat() {
    }

    /**
     * Returns the horizontal speed of the sub-level tracking the player, at the
     * player's position, divided by the tick rate. A zero result means no
     * sub-level was found or Sable is unavailable.
     */
    public static double getSubLevelSpeed(Level level, Player player) {
        // Without Sable the speed is 0, the same value as having no sub-level.
        if (!initialize()) {
            return 0.0D;
        }

        try {
            Object subLevel = getTrackingSubLevel.invoke(helper, player);
            if (subLevel == null) {
                return 0.0D;
            }

            // The sub-level's velocity is evaluated at the player's position.
            Object result = getVelocity.invoke(helper, level, subLevel, player.position());
            if (!(result instanceof Vec3 velocityPerTick)) {
                return 0.0D;
            }

            // Only x and z count; vertical motion does not change the speed.
            double horizontalSpeed = Math.sqrt(
                    velocityPerTick.x * velocityPerTick.x + velocityPerTick.z * velocityPerTick.z);
            // NaN or infinite results fall back to 0. A horizontal length of 4.0 gives 0.2.
            return Double.isFinite(horizontalSpeed)
                    ? horizontalSpeed / TICKS_PER_SECOND
                    : 0.0D;
        } catch (ReflectiveOperationException | LinkageError exception) {
            return 0.0D;
        }
    }

    private static synchronized boolean initialize() {
        // One-shot lookup; a failure stays final and, unlike the flight-instrument bridge, is not
        // logged.
        if (initialized) return available;
        initialized = true;

        try {
            Class<?> sableClass = Class.forName("dev.ryanhcode.sable.Sable");
            Class<?> helperClass = Class.forName("dev.ryanhcode.sable.ActiveSableCompanion");
            Class<?> subLevelClass = Class.forName("dev.ryanhcode.sable.companion.SubLevelAccess");

            Field helperField = sableClass.getField("HELPER");
            helper = helperField.get(null);
            getTrackingSubLevel = helperClass.getMethod("getTrackingSubLevel", Entity.class);
            // getMethod matches parameter types exactly, so the SubLevelAccess class resolved
            // above must be the declared parameter type.
            getVelocity = helperClass.getMethod("getVelocity", Level.class, subLevelClass, Vec3.class);
            available = helper != null;
        } catch (ReflectiveOperationException | LinkageError exception) {
            available = false;
        }

        return available;
    }
}
