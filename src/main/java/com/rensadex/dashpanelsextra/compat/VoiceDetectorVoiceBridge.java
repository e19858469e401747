/*
 * Keeps the latest voice sample per player and turns fresh, nearby samples into a redstone
 * strength from 0 to 15. recordVoice replaces a player's previous sample. getRedstoneSignal scans
 * all samples and evicts expired ones as it goes, so stale entries are removed only when a
 * detector is queried.
 */
package com.rensadex.dashpanelsextra.compat;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Runtime bridge between voice-communication add-ons and DashPanels Extra Voice Detector blocks.
 *
 * <p>A companion mod records the latest voice sample per player. Detector blocks turn the samples
 * that are still fresh and within their radius into a redstone signal.</p>
 */
public final class VoiceDetectorVoiceBridge {
    /**
     * Samples older than this many milliseconds are evicted during a scan and never counted.
     */
    private static final long SAMPLE_LIFETIME_MS = 650L;
    private static final double DEFAULT_RADIUS = 7.0D;
    /**
     * A concurrent map lets recording and scanning overlap, and its iterator supports the removal
     * done during the scan.
     */
    private static final Map<UUID, Sample> SAMPLES = new ConcurrentHashMap<>();

    private VoiceDetectorVoiceBridge() {
    }

    /**
     * Records a speaker position. The loudness value is clamped to 0.0-1.0.
     */
    public static void recordVoice(UUID playerId, ServerLevel level, double x, double y, double z, float loudness) {
        if (playerId == null || level == null) return;
        // A new sample replaces the player's previous one, and its wall-clock time is what the
        // lifetime check compares against.
        SAMPLES.put(playerId, new Sample(level.dimension(), x, y, z, Mth.clamp(loudness, 0.0F, 1.0F), System.currentTimeMillis()));
    }

    public static int getRedstoneSignal(Level level, BlockPos center) {
        return getRedstoneSignal(level, center, DEFAULT_RADIUS);
    }

    public static int getRedstoneSignal(Level level, BlockPos center, double radius) {
        final long now = System.currentTimeMillis();
        final double radiusSq = radius * radius;
        float strongest = 0.0F;

        Vec3 rawCenter = new Vec3(center.getX() + 0.5D, center.getY() + 0.5D, center.getZ() + 0.5D);
        Vec3 projectedCenter = GlaidensAudioPositionCompat.projectOutOfSubLevel(level, rawCenter);
        // If projection moved the centre by more than 0.001 blocks, the detector is taken to be on
        // a sub-level, and the dimension check below is skipped.
        boolean projected = projectedCenter.distanceToSqr(rawCenter) > 1.0E-6D;

        Iterator<Map.Entry<UUID, Sample>> iterator = SAMPLES.entrySet().iterator();
        while (iterator.hasNext()) {
            Sample sample = iterator.next().getValue();
            if (now - sample.timeMs > SAMPLE_LIFETIME_MS) {
                iterator.remove();
                continue;
            }
            if (!projected && !sample.dimension.equals(level.dimension())) {
                continue;
            }

            double dx = sample.x - projectedCenter.x;
            double dy = sample.y - projectedCenter.y;
            double dz = sample.z - projectedCenter.z;
            double distanceSq = dx * dx + dy * dy + dz * dz;
            if (distanceSq > radiusSq) continue;

            // Fade falls linearly from 1 at the centre to 0 at the radius and is floored at 0.25.
            // With radius 7, a sample 3.5 blocks away with loudness 0.8 gives 0.4 and signal 6; at
            // the edge, full loudness still gives round(3.75) = 4.
            float distanceFade = (float) (1.0D - Math.sqrt(distanceSq) / radius);
            strongest = Math.max(strongest, sample.loudness * Mth.clamp(distanceFade, 0.25F, 1.0F));
        }

        // Only the strongest sample counts; several speakers do not add up.
        return Mth.clamp(Math.round(strongest * 15.0F), 0, 15);
    }

    private record Sample(ResourceKey<Level> dimension, double x, double y, double z, float loudness, long timeMs) {
    }
}
