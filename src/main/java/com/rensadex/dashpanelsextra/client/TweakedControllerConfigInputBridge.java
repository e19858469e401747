/*
 * Reaches an optional controller library by class name and reflection, and turns its controller
 * state into redstone-strength outputs from 0 to 15. init resolves the classes and members once
 * and caches them. If that fails, every member stays null and later calls return false or do
 * nothing. onStart resets the library's mouse center, onStop frees its focus, isControllerExitKey
 * matches a key against its exit binding, and pollInto refreshes its state and copies the buttons,
 * axes and triggers into the caller's array.
 */
package com.rensadex.dashpanelsextra.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

final class TweakedControllerConfigInputBridge {
    /**
     * Button i goes to output BUTTON_OUTPUT_MAP[i]. The first four go to 13, 11, 12 and 10, and
     * buttons 7 and 8 are swapped onto outputs 18 and 17.
     */
    private static final int[] BUTTON_OUTPUT_MAP = {13, 11, 12, 10, 14, 15, 16, 18, 17, 19, 20, 21, 22, 23, 24};

    private static Method update;
    private static Method freeFocus;
    private static Method resetMouseCenter;
    private static Field output;
    private static Field buttons;
    private static Field axis;
    private static Field controllerExitKey;
    /**
     * Makes the class lookup run once, and later calls only check the cached fields.
     */
    private static boolean triedInit;

    private TweakedControllerConfigInputBridge() {
    }

    static void onStart() {
        if (!init()) {
            return;
        }
        try {
            if (resetMouseCenter != null) {
                // Static methods and fields are reached with a null receiver.
                resetMouseCenter.invoke(null);
            }
        } catch (ReflectiveOperationException ignored) {
        }
    }

    static void onStop() {
        if (!init()) {
            return;
        }
        try {
            if (freeFocus != null) {
                freeFocus.invoke(null);
            }
        } catch (ReflectiveOperationException ignored) {
        }
    }

    static boolean isControllerExitKey(int key, int scanCode) {
        if (!init() || controllerExitKey == null) {
            return false;
        }
        try {
            Object mapping = controllerExitKey.get(null);
            return mapping instanceof KeyMapping keyMapping && keyMapping.matches(key, scanCode);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * Returns true only when the full state was read. Outputs this method does not write keep
     * their values, and indices beyond the array are skipped.
     */
    static boolean pollInto(int[] outputs) {
        if (!init()) {
            return false;
        }

        try {
            // Update(true) refreshes the library's state before its output object is read.
            update.invoke(null, true);
            Object state = output.get(null);
            if (state == null) {
                return false;
            }

            Object buttonArray = buttons.get(state);
            Object axisArray = axis.get(state);
            // Both values must be object arrays of boxed values, otherwise nothing is written.
            if (!(buttonArray instanceof Object[] buttonValues) || !(axisArray instanceof Object[] axisValues)) {
                return false;
            }

            // The loop bound is the smaller of the map and the button array, and a pressed button
            // outputs 15.
            for (int button = 0; button < Math.min(BUTTON_OUTPUT_MAP.length, buttonValues.length); button++) {
                set(outputs, BUTTON_OUTPUT_MAP[button], Boolean.TRUE.equals(buttonValues[button]) ? 15 : 0);
            }

            // Axes 0 and 1 fill outputs 4 to 7, and axes 2 and 3 fill outputs 0 to 3, each as a
            // negative and positive pair.
            mapSignedAxis(axisValues, 0, outputs, 4, 5);
            mapSignedAxis(axisValues, 1, outputs, 6, 7);
            mapSignedAxis(axisValues, 2, outputs, 0, 1);
            mapSignedAxis(axisValues, 3, outputs, 2, 3);

            // Without Alt held, outputs 0 to 3 from axes 2 and 3 are zeroed and the mouse center
            // is reset, so those axes only act while Alt is down.
            if (!isAltDown()) {
                set(outputs, 0, 0);
                set(outputs, 1, 0);
                set(outputs, 2, 0);
                set(outputs, 3, 0);
                if (resetMouseCenter != null) {
                    resetMouseCenter.invoke(null);
                }
            }

            // Axes 4 and 5 are the triggers, and each is written to two outputs, 8 and 25 or 9 and
            // 26.
            int leftTrigger = unsignedAxis(axisValues, 4);
            int rightTrigger = unsignedAxis(axisValues, 5);
            set(outputs, 8, leftTrigger);
            set(outputs, 9, rightTrigger);
            set(outputs, 25, leftTrigger);
            set(outputs, 26, rightTrigger);
            return true;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    private static boolean init() {
        if (triedInit) {
            // On later calls, init reports success only when the four members pollInto needs are
            // present.
            return update != null && output != null && buttons != null && axis != null;
        }

        triedInit = true;
        try {
            Class<?> controls = Class.forName("com.getitemfromblock.create_tweaked_controllers.controller.TweakedControlsUtil");
            Class<?> redstoneOutput = Class.forName("com.getitemfromblock.create_tweaked_controllers.controller.ControllerRedstoneOutput");
            Class<?> mouseCursor = Class.forName("com.getitemfromblock.create_tweaked_controllers.input.MouseCursorHandler");
            Class<?> keyMappings = Class.forName("com.getitemfromblock.create_tweaked_controllers.config.ModKeyMappings");
            update = controls.getMethod("Update", boolean.class);
            freeFocus = controls.getMethod("FreeFocus");
            resetMouseCenter = mouseCursor.getMethod("ResetCenter");
            output = controls.getField("output");
            buttons = redstoneOutput.getField("buttons");
            axis = redstoneOutput.getField("axis");
            controllerExitKey = keyMappings.getField("KEY_CONTROLLER_EXIT");
            return true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Every member is nulled so a lookup that failed partway cannot leave some of them
            // set.
            update = null;
            freeFocus = null;
            resetMouseCenter = null;
            output = null;
            buttons = null;
            axis = null;
            controllerExitKey = null;
            return false;
        }
    }

    private static void mapSignedAxis(Object[] axisValues, int axisIndex, int[] outputs, int negativeOutput, int positiveOutput) {
        // For example, raw 20 gives negative 4 and positive 0, raw 10 gives positive 10, and raw
        // 16 gives positive 15 after clamping.
        int raw = unsignedAxis(axisValues, axisIndex);
        // Raw values above 16 encode the negative direction
        if (raw > 16) {
            set(outputs, negativeOutput, clamp(raw - 16));
            set(outputs, positiveOutput, 0);
        } else {
            set(outputs, negativeOutput, 0);
            set(outputs, positiveOutput, clamp(raw));
        }
    }

    private static int unsignedAxis(Object[] axisValues, int axisIndex) {
        if (axisIndex < 0 || axisIndex >= axisValues.length || !(axisValues[axisIndex] instanceof Number number)) {
            return 0;
        }
        // Masking keeps only the low byte, giving 0..255. A missing index or a non-number reads as
        // 0.
        return number.intValue() & 0xFF;
    }

    private static boolean isAltDown() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.getWindow() == null) {
            return false;
        }
        // Reads the live key state from GLFW for the game window instead of relying on key events.
        long window = minecraft.getWindow().getWindow();
        return GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;
    }

    private static void set(int[] outputs, int index, int value) {
        // Out-of-range indices are ignored, and stored values are clamped to 0..15.
        if (index >= 0 && index < outputs.length) {
            outputs[index] = clamp(value);
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(15, value));
    }
}
