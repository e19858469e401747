// Stand-in for Minecraft's RegistryAccess (what Level.registryAccess() hands out), written from this mod's callers.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The one registry access of the stand-in game: registries live in BuiltInRegistries. */
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
