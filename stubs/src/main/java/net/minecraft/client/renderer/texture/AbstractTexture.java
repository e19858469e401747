// Stand-in for Minecraft's AbstractTexture, written from this mod's callers (keeps its filter flags).
package net.minecraft.client.renderer.texture;

public class AbstractTexture {
    protected boolean blur;
    protected boolean mipmap;

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }
}
