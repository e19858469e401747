// Stand-in for Sable's mod class, written from this mod's callers (reached by reflection): HELPER answers which
// sub-level holds a block and how it moves.
package dev.ryanhcode.sable;

public final class Sable {
    public static final ActiveSableCompanion HELPER = new ActiveSableCompanion();

    private Sable() {
    }
}
