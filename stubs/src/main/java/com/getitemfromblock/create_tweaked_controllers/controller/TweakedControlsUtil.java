// Stand-in for Create Tweaked Controllers' client controls, written from this mod's callers.
package com.getitemfromblock.create_tweaked_controllers.controller;

/**
 * Holds the controller state read from the player's input. There is no gamepad here, so Update
 * keeps the state a run has put into output; FreeFocus gives up the input and releases it all.
 */
public final class TweakedControlsUtil {
    public static ControllerRedstoneOutput output = new ControllerRedstoneOutput();

    private TweakedControlsUtil() {
    }

    public static void Update(boolean focused) {
        if (output == null) {
            output = new ControllerRedstoneOutput();
        }
    }

    public static void FreeFocus() {
        output = new ControllerRedstoneOutput();
    }
}
