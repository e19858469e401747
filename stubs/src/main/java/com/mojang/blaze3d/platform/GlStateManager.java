// Stand-in for Mojang's GlStateManager, written from this mod's callers. No GL context: state calls do nothing.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    public static void _stencilMask(int mask) {
    }

    public static void _clearStencil(int value) {
    }

    public static void _stencilFunc(int func, int ref, int mask) {
    }

    public static void _stencilOp(int stencilFail, int depthFail, int depthPass) {
    }

    public static void _colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
    }

    public static void _depthMask(boolean flag) {
    }

    public static void _disableCull() {
    }

    public static void _enableCull() {
    }

    public static void _disableDepthTest() {
    }

    public static void _enableDepthTest() {
    }

    /**
     * Two constants, no GL values; Minecraft's enum lists every blend factor with its GL value.
     */
    public enum SourceFactor {
        ONE,
        ONE_MINUS_DST_COLOR
    }

    public enum DestFactor {
        ONE_MINUS_SRC_COLOR,
        ZERO
    }
}
