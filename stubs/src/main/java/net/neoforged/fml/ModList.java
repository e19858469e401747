// Stand-in for FML's ModList, written from this mod's callers: answers from the mod ids the launcher was given.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private volatile Set<String> loadedMods = Set.of();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loadedMods.contains(modId);
    }

    /** The loader's part: standin.Launcher sets the loaded mod ids once, before constructing mods. */
    public void setLoadedMods(Set<String> modIds) {
        this.loadedMods = Set.copyOf(modIds);
    }
}
