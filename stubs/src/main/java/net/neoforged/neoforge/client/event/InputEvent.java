// Stand-in for NeoForge's InputEvent (raw key and mouse input on the game bus), written from this mod's callers.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    protected InputEvent() {
    }

    /** A key was pressed, repeated or released; the codes are GLFW's. */
    public static class Key extends InputEvent {
        private final int key;
        private final int action;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.action = action;
        }

        public int getKey() {
            return key;
        }

        /** GLFW_PRESS, GLFW_RELEASE or GLFW_REPEAT. */
        public int getAction() {
            return action;
        }
    }
}
