// Stand-in for ComputerCraft's ServerComputer, written from this mod's callers. No Lua runs here: the
// computer keeps its label, on-state, terminal text and the redstone output set on each side.
package dan200.computercraft.shared.computer.core;

import dan200.computercraft.core.computer.ComputerSide;
import dan200.computercraft.core.terminal.Terminal;
import dan200.computercraft.shared.computer.terminal.TerminalState;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerComputer {
    private static final int TERMINAL_WIDTH = 51;
    private static final int TERMINAL_HEIGHT = 19;

    private ServerLevel level;
    private BlockPos position;
    private final int computerId;
    private final ComputerFamily family;
    private final long storageCapacity;
    private final Terminal terminal;
    private final int[] redstoneOutputs = new int[ComputerSide.values().length];
    private String label;
    private boolean on;
    private int redstoneChanges;
    private UUID instanceId;

    public ServerComputer(ServerLevel level, BlockPos position, Properties properties) {
        this.level = level;
        this.position = position.immutable();
        this.computerId = properties.computerId;
        this.family = properties.family;
        this.label = properties.label;
        this.storageCapacity = properties.storageCapacity;
        this.terminal = new Terminal(TERMINAL_WIDTH, TERMINAL_HEIGHT, family != ComputerFamily.NORMAL);
    }

    public static Properties properties(int computerId, ComputerFamily family) {
        return new Properties(computerId, family);
    }

    /** Adds this computer to its server's registry and returns the id it is found by. */
    public UUID register() {
        instanceId = ServerContext.get(level.getServer()).registry().add(this);
        return instanceId;
    }

    public void setPosition(ServerLevel level, BlockPos position) {
        this.level = level;
        this.position = position.immutable();
    }

    public int getID() {
        return computerId;
    }

    public ComputerFamily getFamily() {
        return family;
    }

    public void turnOn() {
        on = true;
    }

    public void shutdown() {
        on = false;
    }

    public void keepAlive() {
    }

    public boolean isOn() {
        return on;
    }

    public String getLabel() {
        return label;
    }

    public Terminal getTerminal() {
        return terminal;
    }

    public TerminalState getTerminalState() {
        return new TerminalState(terminal);
    }

    public int getRedstoneOutput(ComputerSide side) {
        return redstoneOutputs[side.ordinal()];
    }

    /** What a program's redstone.setOutput does; a changed side is reported by the next poll. */
    public void setRedstoneOutput(ComputerSide side, int value) {
        if (redstoneOutputs[side.ordinal()] != value) {
            redstoneOutputs[side.ordinal()] = value;
            redstoneChanges |= 1 << side.ordinal();
        }
    }

    /** One bit per side whose output changed since the last poll; polling clears them. */
    public int pollRedstoneChanges() {
        int changes = redstoneChanges;
        redstoneChanges = 0;
        return changes;
    }

    /** A player can use the computer from its own level within 8 blocks of it. */
    public boolean checkUsable(Player player) {
        return player.level() == level && player.position().distanceToSqr(Vec3.atCenterOf(position)) <= 64.0D;
    }

    public static final class Properties {
        private final int computerId;
        private final ComputerFamily family;
        private String label;
        private long storageCapacity = -1L;

        private Properties(int computerId, ComputerFamily family) {
            this.computerId = computerId;
            this.family = family;
        }

        public Properties label(String label) {
            this.label = label;
            return this;
        }

        public Properties storageCapacity(long storageCapacity) {
            this.storageCapacity = storageCapacity;
            return this;
        }
    }
}
