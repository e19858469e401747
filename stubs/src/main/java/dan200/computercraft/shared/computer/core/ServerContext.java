// Stand-in for ComputerCraft's ServerContext (its per-server state), written from this mod's callers.
package dan200.computercraft.shared.computer.core;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

public final class ServerContext {
    private static final Map<MinecraftServer, ServerContext> CONTEXTS = new WeakHashMap<>();

    private final ServerComputerRegistry registry = new ServerComputerRegistry();

    private ServerContext() {
    }

    /**
     * Makes a context on first call for any server, while ComputerCraft's throws when none has
     * been started for that server.
     */
    public static synchronized ServerContext get(MinecraftServer server) {
        return CONTEXTS.computeIfAbsent(server, ignored -> new ServerContext());
    }

    public ServerComputerRegistry registry() {
        return registry;
    }
}
