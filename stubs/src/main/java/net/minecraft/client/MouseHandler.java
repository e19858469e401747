// Stand-in for Minecraft's MouseHandler, written from this mod's callers. No real mouse: grabbing
// only flips the grabbed flag (a mixin accessor writes it too).
package net.minecraft.client;

public class MouseHandler {
    private boolean mouseGrabbed;

    public void grabMouse() {
        mouseGrabbed = true;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    /** The game marks the cursor as having entered the window; nothing to track here. */
    public void cursorEntered() {
    }
}
