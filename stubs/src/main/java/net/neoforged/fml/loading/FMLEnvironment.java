// Stand-in for FML's FMLEnvironment, written from this mod's callers; standin.Launcher sets dist.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
