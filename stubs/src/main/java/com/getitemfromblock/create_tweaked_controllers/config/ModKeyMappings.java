// Stand-in for Create Tweaked Controllers' key mappings, written from this mod's callers.
package com.getitemfromblock.create_tweaked_controllers.config;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class ModKeyMappings {
    public static final KeyMapping KEY_CONTROLLER_EXIT = new KeyMapping(
            "key.create_tweaked_controllers.controller_exit", GLFW.GLFW_KEY_BACKSPACE, "key.categories.create_tweaked_controllers");

    private ModKeyMappings() {
    }
}
