/*
 * Reports whether a mod with ID "computercraft" is present in NeoForge's mod list.
 */
package com.rensadex.dashpanelsextra.compat;

import net.neoforged.fml.ModList;

public final class ComputerCraftPresence {
    public static final String MOD_ID = "computercraft";

    private ComputerCraftPresence() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }
}
