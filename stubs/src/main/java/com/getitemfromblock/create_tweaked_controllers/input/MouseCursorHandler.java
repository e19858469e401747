// Stand-in for Create Tweaked Controllers' mouse-as-stick handler, written from this mod's callers.
package com.getitemfromblock.create_tweaked_controllers.input;

/**
 * The mouse works as a stick, measured from a center point. There is no cursor here, so the
 * offset is always zero and re-centering has nothing to move.
 */
public final class MouseCursorHandler {
    private MouseCursorHandler() {
    }

    public static void ResetCenter() {
    }
}
