// Stand-in for Minecraft's GameRenderer, written from this mod's callers.
package net.minecraft.client.renderer;

public class GameRenderer {
    /** No shaders are loaded in the stand-in, so there is none to hand out (as before the game loads resources). */
    public static ShaderInstance getPositionColorShader() {
        return null;
    }
}
