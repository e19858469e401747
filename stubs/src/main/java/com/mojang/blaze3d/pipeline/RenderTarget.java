// Stand-in for Mojang's RenderTarget (a frame buffer), written from this mod's callers.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    /** The stand-in has no frame buffer, so no stencil buffer either. */
    public boolean isStencilEnabled() {
        return false;
    }
}
