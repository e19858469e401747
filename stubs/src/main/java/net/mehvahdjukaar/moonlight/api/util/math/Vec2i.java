// Stand-in for Moonlight's Vec2i (a pair of ints), written from this mod's callers.
package net.mehvahdjukaar.moonlight.api.util.math;

public record Vec2i(int x, int y) {
}
