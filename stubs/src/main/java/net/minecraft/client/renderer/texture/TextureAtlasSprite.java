// Stand-in for Minecraft's TextureAtlasSprite, written from this mod's callers. No atlas is
// stitched, so every sprite spans the whole atlas (u and v from 0 to 1).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;
    private final float u0 = 0.0F, u1 = 1.0F, v0 = 0.0F, v1 = 1.0F;

    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name) {
        this.atlasLocation = atlasLocation;
        this.name = name;
    }

    public float getU(float fraction) {
        return u0 + (u1 - u0) * fraction;
    }

    public float getV(float fraction) {
        return v0 + (v1 - v0) * fraction;
    }

    @Override
    public String toString() {
        return name + " in " + atlasLocation;
    }
}
