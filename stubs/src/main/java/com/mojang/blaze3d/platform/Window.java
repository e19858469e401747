// Stand-in for Mojang's game Window, written from this mod's callers. There is no real window:
// the handle is 0 and the size is a fixed 960x540 at GUI scale 2 (a 480x270 GUI).
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 960;
    private final int height = 540;
    private final double guiScale = 2.0D;

    public long getWindow() {
        return 0L;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
