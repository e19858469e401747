/*
 * Mirrors the radio modules of dashboard panels into an external radio mod, reached only through
 * reflection so that the mod stays optional. The caller invokes updateReceiver for each module
 * with its frequency step and power state. It always refreshes a moving receiver keyed by a hashed
 * id. While the module is powered it also registers a static receiver offset from the panel, and
 * it records the server tick of the update. onServerTick later drops ids that have not been
 * refreshed within STALE_TICKS, and removeReceiversForPanel drops a panel's ids at once. The two
 * static maps are shared state, and ensureLookedUp must resolve the reflected handles before any
 * of them are used.
 */
package com.rensadex.dashpanelsextra.compat;

import java.lang.reflect.Field;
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

public final class GlaidensRadioCompat {

    private static final String MOD_ID = "glaidens_radio_mod";
    /**
     * An id whose last update is more than 40 ticks old is removed by the sweep, so a module must
     * be refreshed within that window to stay audible.
     */
    private static final int STALE_TICKS = 40;
    private static final float DEFAULT_VOLUME = 1.0f;
    private static final boolean HIGH_QUALITY = false;

    /**
     * This is set before the lookup is attempted, so a failed lookup is never retried. The handles
     * then stay null and ensureLookedUp keeps returning false.
     */
    private static boolean lookedUp;
    private static Method getManagerMethod;
    private static Method putMovingReceiverMethod;
    private static Method removeMovingReceiverMethod;
    private static Method registerReceiverMethod;
    private static Method updateReceiverFrequencyMethod;
    private static Method unregisterReceiverMethod;
    private static Method getReceiverMethod;
    private static Method forceUpdateAllMethod;
    private static Method subLevelPutMethod;
    private static Method subLevelRemoveMethod;
    private static Field receiverWasReceivingField;

    /**
     * Maps each receiver id to the server tick count of its last successful updateReceiver call,
     * and drives the stale sweep.
     */
    private static final Map<Long, Long> LAST_SEEN_TICK = new HashMap<>();
    /**
     * Holds only the ids that currently have a static receiver, with the exact position that was
     * registered, so that unregistering uses the same position.
     */
    private static final Map<Long, BlockPos> STATIC_RECEIVERS = new HashMap<>();

    private GlaidensRadioCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    public static void updateReceiver(Level level, BlockPos panelPos, int moduleX, int moduleY, int frequencyStep, boolean powered) {
        // Any reflective failure below is swallowed, and the tick record for that call is then
        // skipped.
        if (level.isClientSide || !isLoaded() || !ensureLookedUp()) {
            return;
        }

        MinecraftServer server = level.getServer();
        if (server == null) {
            return;
        }

        long id = receiverId(level, panelPos, moduleX, moduleY);
        float frequency = stepToFrequency(frequencyStep);
        BlockPos soundPos = panelPos.immutable();
        BlockPos staticReceiverPos = receiverPos(panelPos, moduleX, moduleY);

        try {
            Object manager = getManagerMethod.invoke(null);
            // The moving receiver is updated whether or not the module is on, with powered passed
            // as its active flag.
            putMovingReceiverMethod.invoke(manager, id, soundPos, frequency, powered, DEFAULT_VOLUME, HIGH_QUALITY);

            if (powered) {
                // The first powered update registers the receiver and later ones only retune it.
                // Unpowering removes the id from this map, so powering the module again
                // re-registers it.
                if (!STATIC_RECEIVERS.containsKey(id)) {
                    registerReceiverMethod.invoke(manager, staticReceiverPos, level, frequency);
                    STATIC_RECEIVERS.put(id, staticReceiverPos);
                } else {
                    updateReceiverFrequencyMethod.invoke(manager, staticReceiverPos, frequency);
                }
                // The voice bridge gets the centre of the panel block, not the offset receiver
                // position: a panel at (10, 64, 20) gives (10.5, 64.5, 20.5).
                subLevelPutMethod.invoke(null, staticReceiverPos, panelPos.getX() + 0.5D, panelPos.getY() + 0.5D, panelPos.getZ() + 0.5D);
                forceUpdateAllMethod.invoke(manager);
                markReceiverActive(manager, staticReceiverPos);
            } else {
                removeStaticReceiver(manager, id);
            }

            // This is reached only if every reflective call above succeeded, because an exception
            // skips it.
            LAST_SEEN_TICK.put(id, (long) server.getTickCount());
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (!isLoaded() || LAST_SEEN_TICK.isEmpty() || !ensureLookedUp()) {
            return;
        }

        long now = event.getServer().getTickCount();
        Iterator<Map.Entry<Long, Long>> iterator = LAST_SEEN_TICK.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Long> entry = iterator.next();
            // A module last seen at tick 100 survives through tick 140 and is removed at tick 141.
            if (now - entry.getValue() > STALE_TICKS) {
                removeReceiver(entry.getKey());
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // map is being walked.
                iterator.remove();
            }
        }
    }

    public static void removeReceiversForPanel(Level level, BlockPos panelPos) {
        // Called when a panel block is broken, so its receivers go at once rather than after the
        // stale sweep.
        if (level.isClientSide || !isLoaded() || !ensureLookedUp()) {
            return;
        }

        // Ids are hashed, so each module cell of the panel (0..15 on both axes, as receiverPos
        // clamps them) is tried; only ids this class registered are removed.
        for (int moduleX = 0; moduleX < 16; moduleX++) {
            for (int moduleY = 0; moduleY < 16; moduleY++) {
                long id = receiverId(level, panelPos, moduleX, moduleY);
                // remove both tests and clears the tick entry; the static entry is cleared inside
                // removeReceiver.
                if (LAST_SEEN_TICK.remove(id) != null || STATIC_RECEIVERS.containsKey(id)) {
                    removeReceiver(id);
                }
            }
        }
    }

    /**
     * Failures are swallowed, so one bad id does not abort the sweep or the panel cleanup.
     */
    private static void removeReceiver(long id) {
        try {
            Object manager = getManagerMethod.invoke(null);
            removeMovingReceiverMethod.invoke(manager, id);
            removeStaticReceiver(manager, id);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    /**
     * Does nothing for ids without a static receiver. The bridge entry is removed before the
     * receiver is unregistered, and then the manager is forced to refresh.
     */
    private static void removeStaticReceiver(Object manager, long id) throws ReflectiveOperationException {
        BlockPos pos = STATIC_RECEIVERS.remove(id);
        if (pos != null) {
            subLevelRemoveMethod.invoke(null, pos);
            unregisterReceiverMethod.invoke(manager, pos);
            forceUpdateAllMethod.invoke(manager);
        }
    }

    // Resolves the radio mod's API once via reflection; later calls report whether that succeeded.
    private static boolean ensureLookedUp() {
        if (lookedUp) {
            // Returns true only when the single earlier attempt resolved every handle.
            return getManagerMethod != null
                    && putMovingReceiverMethod != null
                    && removeMovingReceiverMethod != null
                    && registerReceiverMethod != null
                    && updateReceiverFrequencyMethod != null
                    && unregisterReceiverMethod != null
                    && getReceiverMethod != null
                    && forceUpdateAllMethod != null
                    && subLevelPutMethod != null
                    && subLevelRemoveMethod != null
                    && receiverWasReceivingField != null;
        }
        lookedUp = true;
        try {
            Class<?> managerClass = Class.forName("radiocraft.radio.RadioFrequencyManager");
            getManagerMethod = managerClass.getMethod("get");
            putMovingReceiverMethod = managerClass.getMethod("putMovingReceiver", long.class, BlockPos.class, float.class, boolean.class, float.class, boolean.class);
            removeMovingReceiverMethod = managerClass.getMethod("removeMovingReceiver", long.class);
            registerReceiverMethod = managerClass.getMethod("registerReceiver", BlockPos.class, Level.class, float.class);
            updateReceiverFrequencyMethod = managerClass.getMethod("updateReceiverFrequency", BlockPos.class, float.class);
            unregisterReceiverMethod = managerClass.getMethod("unregisterReceiver", BlockPos.class);
            getReceiverMethod = managerClass.getMethod("getReceiver", BlockPos.class);
            forceUpdateAllMethod = managerClass.getMethod("forceUpdateAll");

            Class<?> receiverInfoClass = Class.forName("radiocraft.radio.RadioFrequencyManager$ReceiverInfo");
            receiverWasReceivingField = receiverInfoClass.getField("wasReceiving");

            Class<?> subLevelVoiceBridgeClass = Class.forName("radiocraft.voice.SubLevelVoiceBridge");
            subLevelPutMethod = subLevelVoiceBridgeClass.getMethod("put", BlockPos.class, double.class, double.class, double.class);
            subLevelRemoveMethod = subLevelVoiceBridgeClass.getMethod("remove", BlockPos.class);
            return true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            getManagerMethod = null;
            putMovingReceiverMethod = null;
            removeMovingReceiverMethod = null;
            registerReceiverMethod = null;
            updateReceiverFrequencyMethod = null;
            unregisterReceiverMethod = null;
            getReceiverMethod = null;
            forceUpdateAllMethod = null;
            subLevelPutMethod = null;
            subLevelRemoveMethod = null;
            receiverWasReceivingField = null;
            return false;
        }
    }

    private static void markReceiverActive(Object manager, BlockPos receiverPos) throws ReflectiveOperationException {
        Object receiver = getReceiverMethod.invoke(manager, receiverPos);
        // A null means the manager holds no receiver at that position, and then nothing is marked.
        if (receiver != null) {
            receiverWasReceivingField.setBoolean(receiver, true);
        }
    }

    private static float stepToFrequency(int frequencyStep) {
        int clampedStep = Mth.clamp(frequencyStep, 0, 200);
        // Steps 0 to 200 map to 88.0 to 108.0 in tenths, with rounding to one decimal to strip
        // float error. Step 57 gives 93.7, and step 250 clamps to 200, giving 108.0.
        return Math.round((88.0f + clampedStep / 10.0f) * 10.0f) / 10.0f;
    }

    // FNV-1a style hash over the dimension, panel position and module slot.
    private static long receiverId(Level level, BlockPos panelPos, int moduleX, int moduleY) {
        ResourceLocation dimension = level.dimension().location();
        long hash = 0xcbf29ce484222325L;
        // Each input is folded in as a whole long rather than byte by byte.
        hash = fnv(hash, "dashpanelsextra".hashCode());
        hash = fnv(hash, dimension.hashCode());
        hash = fnv(hash, panelPos.asLong());
        hash = fnv(hash, moduleX);
        hash = fnv(hash, moduleY);
        return hash;
    }

    private static BlockPos receiverPos(BlockPos panelPos, int moduleX, int moduleY) {
        // Module cells are spread over a 16 by 16 grid in X and Z around the panel, at the panel's
        // Y. Module (0,0) lands at offset (-8, 0, -8), module (15,15) at (7, 0, 7), and
        // out-of-range indexes clamp to the edges.
        return panelPos.offset(Mth.clamp(moduleX, 0, 15) - 8, 0, Mth.clamp(moduleY, 0, 15) - 8).immutable();
    }

    private static long fnv(long hash, long value) {
        hash ^= value;
        // The multiplication wraps silently on overflow, as long arithmetic does in Java.
        return hash * 0x100000001b3L;
    }
}
