/*
 * Maps a position inside a sub-level out to its world position by calling an optional static
 * method found by reflection, and returns the input unchanged whenever that is not possible. The
 * lookup runs once, and any failed call sets failed, which disables projection for the rest of the
 * run. projectBlockCenter and isProjected both project the block's centre: the first to find the
 * block that contains the result, the second to test whether projection moved it.
 */
package com.rensadex.dashpanelsextra.compat;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class GlaidensAudioPositionCompat {
	private static boolean lookedUp;
	private static Method projectOutOfSubLevelMethod;
	private static boolean failed;

	private GlaidensAudioPositionCompat() {
	}

	public static Vec3 projectOutOfSubLevel(Level level, Vec3 source) {
		if (level == null || source == null || failed || !ensureLookedUp()) {
			return source;
		}

		try {
			Object projected = projectOutOfSubLevelMethod.invoke(null, level, source);
			// A null or non-Vec3 result falls back to the unprojected source.
			return projected instanceof Vec3 vec3 ? vec3 : source;
		} catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
			// A single error turns projection off for good, so a broken method is not called again
			// on every packet or tick.
			failed = true;
			return source;
		}
	}

	public static BlockPos projectBlockCenter(Level level, BlockPos pos) {
		Vec3 source = center(pos);
		Vec3 projected = projectOutOfSubLevel(level, source);
		// For example, a projected centre of (100.2, 70.9, 5.1) gives block (100, 70, 5), because
		// containing floors each coordinate.
		return BlockPos.containing(projected.x, projected.y, projected.z).immutable();
	}

	public static boolean isProjected(Level level, BlockPos pos) {
		Vec3 source = center(pos);
		Vec3 projected = projectOutOfSubLevel(level, source);
		// A squared threshold of 1e-6 means a shift of more than 0.001 blocks counts as projected,
		// so rounding noise is ignored.
		return projected.distanceToSqr(source) > 1.0E-6D;
	}

	private static Vec3 center(BlockPos pos) {
		// Projecting the centre rather than the corner keeps small shifts from flooring into a
		// neighbouring block.
		return new Vec3(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
	}

	private static boolean ensureLookedUp() {
		if (lookedUp) {
			return projectOutOfSubLevelMethod != null;
		}
		lookedUp = true;

		try {
			Class<?> audioCompatClass = Class.forName("radiocraft.compat.AudioCompat");
			projectOutOfSubLevelMethod = audioCompatClass.getMethod("projectOutOfSubLevel", Level.class, Vec3.class);
			return true;
		} catch (ReflectiveOperationException | LinkageError ignored) {
			projectOutOfSubLevelMethod = null;
			return false;
		}
	}
}
