// Stand-in for Create Tweaked Controllers' controller output state, written from this mod's callers.
package com.getitemfromblock.create_tweaked_controllers.controller;

import java.util.Arrays;

/**
 * The controller's state: 15 buttons and 6 axes (two sticks' x and y, then the two triggers).
 * A stick axis of 0..15 points positive and 17..31 negative (value minus 16).
 */
public class ControllerRedstoneOutput {
    public Boolean[] buttons = new Boolean[15];
    public Byte[] axis = new Byte[6];

    public ControllerRedstoneOutput() {
        Arrays.fill(buttons, Boolean.FALSE);
        Arrays.fill(axis, (byte) 0);
    }
}
