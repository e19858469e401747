// Stand-in for Create Radar's network data, written from this mod's callers.
package com.happysg.radar.block.behavior.networks;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * The server's radar networks: each is a filterer (its key: dimension and filterer position)
 * and the radar linked to it. A filterer adds its group when it links a radar.
 */
public class NetworkData {
    private static final Map<MinecraftServer, NetworkData> BY_SERVER = new WeakHashMap<>();

    private final Map<NetworkKey, Group> groups = new HashMap<>();

    public static synchronized NetworkData get(ServerLevel level) {
        return BY_SERVER.computeIfAbsent(level.getServer(), ignored -> new NetworkData());
    }

    /** The group whose filterer is at filtererPos in that dimension; null when there is none. */
    public synchronized Group getGroup(ResourceKey<Level> dimension, BlockPos filtererPos) {
        return groups.get(new NetworkKey(dimension, filtererPos));
    }

    /** Links the filterer to a radar; a null radar position removes its group. */
    synchronized void link(ResourceKey<Level> dimension, BlockPos filtererPos, BlockPos radarPos) {
        NetworkKey key = new NetworkKey(dimension, filtererPos.immutable());
        if (radarPos == null) {
            groups.remove(key);
        } else {
            groups.computeIfAbsent(key, Group::new).radarPos = radarPos.immutable();
        }
    }

    public static class Group {
        public final NetworkKey key;
        public BlockPos radarPos;

        public Group(NetworkKey key) {
            this.key = key;
        }
    }

    public record NetworkKey(ResourceKey<Level> dimension, BlockPos filtererPos) {
    }
}
