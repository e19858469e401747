// Stand-in for Minecraft's HolderLookup; the mod only passes HolderLookup.Provider through save/load calls.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
