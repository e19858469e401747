// Stand-in for ComputerCraft's ComputerCraftAPI, written from this mod's callers.
package dan200.computercraft.api;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

public final class ComputerCraftAPI {
    /** Next free number per server and parent save folder (there is no world folder here). */
    private static final Map<MinecraftServer, Map<String, Integer>> NEXT_IDS = new WeakHashMap<>();

    private ComputerCraftAPI() {
    }

    /** Hands out 0, 1, 2... for each parent path, as numbered save folders under it would. */
    public static synchronized int createUniqueNumberedSaveDir(MinecraftServer server, String parentSubPath) {
        Map<String, Integer> ids = NEXT_IDS.computeIfAbsent(server, ignored -> new HashMap<>());
        int id = ids.getOrDefault(parentSubPath, 0);
        ids.put(parentSubPath, id + 1);
        return id;
    }
}
