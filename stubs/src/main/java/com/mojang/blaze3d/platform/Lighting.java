// Stand-in for Mojang's Lighting, written from this mod's callers. No pixels: the light setups do nothing.
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {
    }

    public static void setupForFlatItems() {
    }

    public static void setupFor3DItems() {
    }
}
