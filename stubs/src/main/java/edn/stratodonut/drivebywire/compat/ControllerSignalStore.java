// Stand-in for Drive By Wire's controller signal store, written from this mod's callers.
package edn.stratodonut.drivebywire.compat;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Keeps the signal of each named channel per hub, per level. A channel never set reads 0.
 */
public final class ControllerSignalStore {
    private static final Map<Level, Map<BlockPos, Map<String, Integer>>> SIGNALS = new WeakHashMap<>();

    private ControllerSignalStore() {
    }

    public static synchronized void setSignal(Level level, BlockPos hub, String channel, int value) {
        SIGNALS.computeIfAbsent(level, ignored -> new HashMap<>())
                .computeIfAbsent(hub.immutable(), ignored -> new HashMap<>())
                .put(channel, value);
    }

    public static synchronized void clear(Level level, BlockPos hub) {
        Map<BlockPos, Map<String, Integer>> hubs = SIGNALS.get(level);
        if (hubs != null) {
            hubs.remove(hub);
        }
    }

    public static synchronized int getSignal(Level level, BlockPos hub, String channel) {
        Map<BlockPos, Map<String, Integer>> hubs = SIGNALS.get(level);
        Map<String, Integer> channels = hubs == null ? null : hubs.get(hub);
        return channels == null ? 0 : channels.getOrDefault(channel, 0);
    }
}
