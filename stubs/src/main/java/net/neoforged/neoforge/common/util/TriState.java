// Stand-in for NeoForge's TriState, written from this mod's callers.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE
}
