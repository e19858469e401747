// Stand-in for Minecraft's Mth math helpers, written from this mod's callers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** Maps value from [oldMin, oldMax] onto [newMin, newMax] (no clamping). */
    public static float map(float value, float oldMin, float oldMax, float newMin, float newMax) {
        return lerp((value - oldMin) / (oldMax - oldMin), newMin, newMax);
    }

    /** Wraps an angle into [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static float positiveModulo(float value, float modulus) {
        return (value % modulus + modulus) % modulus;
    }

    public static float sin(float radians) {
        // Exact Math.sin and Math.cos, unlike Minecraft, which reads a precomputed lookup table
        // and so returns approximations.
        return (float) Math.sin(radians);
    }

    public static float cos(float radians) {
        return (float) Math.cos(radians);
    }
}
