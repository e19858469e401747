// Stand-in for ComputerCraft's ComputerFamily, written from this mod's callers.
package dan200.computercraft.shared.computer.core;

public enum ComputerFamily {
    NORMAL,
    ADVANCED,
    COMMAND
}
