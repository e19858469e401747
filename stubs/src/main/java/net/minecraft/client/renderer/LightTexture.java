// Stand-in for Minecraft's LightTexture (packed light values), written from this mod's callers.
package net.minecraft.client.renderer;

public final class LightTexture {
    /** Block and sky light 15: 240 in both 16-bit halves. */
    public static final int FULL_BRIGHT = 15728880;

    private LightTexture() {
    }
}
