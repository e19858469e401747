/*
 * Keeps a radio mod microphone and its paired transmitter registered for each powered panel
 * module, calling that mod through reflection. updateMicrophone takes a module's power state,
 * finds or creates an Entry keyed by a hash of dimension, panel position and module coordinates,
 * and ensures a transmitter one block below the panel is on the chosen frequency. It then
 * registers the microphone and stamps the current tick. Unpowered calls, and entries not refreshed
 * for more than 40 ticks (removed in onServerTick), go through remove, which unregisters only when
 * no other entry shares the panel position. Callers must keep calling updateMicrophone while the
 * module stays powered.
 */
package com.rensadex.dashpanelsextra.compat;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class GlaidensMicrophoneCompat {
    private static final String MOD_ID = "glaidens_radio_mod";
    private static final int STALE_TICKS = 40;
    /**
     * Capture radius passed to the microphone registration.
     */
    private static final int CAPTURE_RADIUS = 3;

    private static boolean lookedUp;
    private static Method microphoneRegisterMethod;
    private static Method microphoneUnregisterMethod;
    private static Method getManagerMethod;
    private static Method getTransmitterMethod;
    private static Method registerTransmitterMethod;
    private static Method updateTransmitterFrequencyMethod;
    private static Method unregisterTransmitterMethod;

    /**
     * Keyed by microphoneId; modules on one panel get separate entries that share micPos and
     * txPos.
     */
    private static final Map<Long, Entry> ENTRIES = new HashMap<>();

    private GlaidensMicrophoneCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    public static void updateMicrophone(Level level, BlockPos panelPos, int moduleX, int moduleY, int frequencyStep, boolean powered) {
        if (level.isClientSide || !isLoaded() || !ensureLookedUp()) {
            return;
        }

        MinecraftServer server = level.getServer();
        if (server == null) {
            return;
        }

        long id = microphoneId(level, panelPos, moduleX, moduleY);
        // An entry is created even for an unpowered call so remove can compare it against the
        // others; remove skips it by identity while it is still in the map.
        Entry entry = ENTRIES.computeIfAbsent(id, ignored -> createEntry(level, panelPos, moduleX, moduleY));
        if (!powered) {
            remove(entry);
            ENTRIES.remove(id);
            return;
        }

        float frequency = stepToFrequency(frequencyStep);
        try {
            Object manager = getManagerMethod.invoke(null);
            Object transmitter = getTransmitterMethod.invoke(manager, entry.txPos);
            // A missing transmitter is registered, and an existing one only gets its frequency
            // updated, so calling this every tick does not register it again.
            if (transmitter == null) {
                registerTransmitterMethod.invoke(manager, entry.txPos, level, frequency, "", 0L);
            } else {
                updateTransmitterFrequencyMethod.invoke(manager, entry.txPos, frequency);
            }

            // Registration repeats on every powered call, which keeps the microphone registered.
            microphoneRegisterMethod.invoke(null, entry.dimension, entry.micPos, entry.txPos, level, CAPTURE_RADIUS);
            // Stamped only after every call succeeds. If one throws, a new entry keeps tick 0 and
            // is dropped by onServerTick once the server is past tick 40.
            entry.lastSeenTick = server.getTickCount();
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (!isLoaded() || ENTRIES.isEmpty() || !ensureLookedUp()) {
            return;
        }

        long now = event.getServer().getTickCount();
        // iterator.remove is used so entries can be dropped during the loop; remove() only reads
        // ENTRIES, which leaves the iteration intact.
        Iterator<Map.Entry<Long, Entry>> iterator = ENTRIES.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next().getValue();
            if (now - entry.lastSeenTick <= STALE_TICKS) {
                continue;
            }
            remove(entry);
            iterator.remove();
        }
    }

    private static Entry createEntry(Level level, BlockPos panelPos, int moduleX, int moduleY) {
        BlockPos micPos = panelPos.immutable();
        // The transmitter sits one block below the panel, so a panel at (5, 70, 5) gets a
        // transmitter at (5, 69, 5).
        return new Entry(level.dimension().location().toString(), micPos, micPos.below());
    }

    /**
     * If unregistering the microphone throws, the transmitter is left registered. Another module
     * on the same panel shares both positions, so while its entry is kept they stay registered.
     */
    private static void remove(Entry entry) {
        for (Entry other : ENTRIES.values()) {
            if (other != entry && other.dimension.equals(entry.dimension) && other.micPos.equals(entry.micPos)) {
                return;
            }
        }
        try {
            microphoneUnregisterMethod.invoke(null, entry.dimension, entry.micPos);
            Object manager = getManagerMethod.invoke(null);
            unregisterTransmitterMethod.invoke(manager, entry.txPos);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    private static boolean ensureLookedUp() {
        if (lookedUp) {
            return microphoneRegisterMethod != null;
        }

        lookedUp = true;
        try {
            Class<?> microphoneManagerClass = Class.forName("radiocraft.voice.MicrophoneManager");
            microphoneRegisterMethod = microphoneManagerClass.getMethod("register", String.class, BlockPos.class, BlockPos.class, Level.class, int.class);
            microphoneUnregisterMethod = microphoneManagerClass.getMethod("unregister", String.class, BlockPos.class);

            Class<?> frequencyManagerClass = Class.forName("radiocraft.radio.RadioFrequencyManager");
            getManagerMethod = frequencyManagerClass.getMethod("get");
            getTransmitterMethod = frequencyManagerClass.getMethod("getTransmitter", BlockPos.class);
            registerTransmitterMethod = frequencyManagerClass.getMethod("registerTransmitter", BlockPos.class, Level.class, float.class, String.class, long.class);
            updateTransmitterFrequencyMethod = frequencyManagerClass.getMethod("updateTransmitterFrequency", BlockPos.class, float.class);
            unregisterTransmitterMethod = frequencyManagerClass.getMethod("unregisterTransmitter", BlockPos.class);
            return true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            microphoneRegisterMethod = null;
            microphoneUnregisterMethod = null;
            getManagerMethod = null;
            getTransmitterMethod = null;
            registerTransmitterMethod = null;
            updateTransmitterFrequencyMethod = null;
            unregisterTransmitterMethod = null;
            return false;
        }
    }

    private static float stepToFrequency(int frequencyStep) {
        // Steps are clamped to 0..200, giving 88.0 to 108.0 in tenths. Step 15 gives 89.5, 250
        // gives 108.0 and -5 gives 88.0; rounding at ×10 removes float error such as 89.49999.
        int clampedStep = Mth.clamp(frequencyStep, 0, 200);
        return Math.round((88.0F + clampedStep / 10.0F) * 10.0F) / 10.0F;
    }

    /**
     * FNV-1a over dimension hashCode, panel position and both module coordinates, so two modules
     * on one panel get distinct ids.
     */
    private static long microphoneId(Level level, BlockPos panelPos, int moduleX, int moduleY) {
        ResourceLocation dimension = level.dimension().location();
        long hash = 0xcbf29ce484222325L;
        hash = fnv(hash, dimension.hashCode());
        hash = fnv(hash, panelPos.asLong());
        hash = fnv(hash, moduleX);
        hash = fnv(hash, moduleY);
        return hash;
    }

    // FNV-1a mixing step
    private static long fnv(long hash, long value) {
        hash ^= value;
        return hash * 0x100000001b3L;
    }

    private static final class Entry {
        private final String dimension;
        private final BlockPos micPos;
        private final BlockPos txPos;
        /**
         * Starts at 0 and is set only by a successful updateMicrophone; the server's int tick
         * count widens into this long.
         */
        private long lastSeenTick;

        private Entry(String dimension, BlockPos micPos, BlockPos txPos) {
            this.dimension = dimension;
            this.micPos = micPos;
            this.txPos = txPos;
        }
    }
}
