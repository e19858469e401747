// Stand-in for ComputerCraft's ServerComputerRegistry (the loaded computers by instance id), written from this mod's callers.
package dan200.computercraft.shared.computer.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ServerComputerRegistry {
    private final Map<UUID, ServerComputer> computers = new HashMap<>();

    UUID add(ServerComputer computer) {
        UUID id = UUID.randomUUID();
        computers.put(id, computer);
        return id;
    }

    public ServerComputer get(UUID instanceId) {
        return instanceId == null ? null : computers.get(instanceId);
    }
}
