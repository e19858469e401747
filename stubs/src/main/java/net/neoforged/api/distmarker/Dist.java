// Stand-in for NeoForge's Dist (which physical side runs), written from this mod's callers.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
