// Stand-in for ComputerCraft's ComputerSide (the six sides of a computer), written from this mod's callers.
package dan200.computercraft.core.computer;

public enum ComputerSide {
    BOTTOM,
    TOP,
    BACK,
    FRONT,
    RIGHT,
    LEFT
}
