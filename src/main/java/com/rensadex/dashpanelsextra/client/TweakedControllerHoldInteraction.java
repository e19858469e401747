/*
 * Turns gamepad, keyboard and Alt-held mouse input into 27 output levels from 0 to 15 and pushes
 * them, with an active flag, to the panel module while a hold interaction runs. start() resets all
 * state and sends a first update. renderGui() then calls pollInputs() every frame, which lets
 * TweakedControllerConfigInputBridge fill the slots or else reads the first gamepad, keyboard keys
 * and the latched mouse axes, sending only when a slot changed. stop(), release() and forceStop()
 * send an all-zero inactive update and release Minecraft's movement and use keys.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.rensadex.dashpanelsextra.module.LegacyExternalUpdatable;

import java.util.ArrayList;
import java.util.List;

import moth.boxxed.panels.api.module.interaction.ModuleHoldInteractionManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.InteractionHand;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWGamepadState;

public final class TweakedControllerHoldInteraction
        extends LegacyModuleHoldInteraction<moth.boxxed.panels.api.module.Module> {
    /**
     * Scales each mouse delta before it is added to mouseX or mouseY; a move of 50 adds 9.0, and
     * the sum is clamped to ±15.
     */
    private static final float MOUSE_STICK_SENSITIVITY = 0.18F;
    private static final float MOUSE_AXIS_DEADZONE = 0.5F;
    /**
     * Slot layout as the polling code writes it: 0 to 7 stick directions, 8 and 9 triggers, 10 to
     * 24 gamepad buttons, 25 and 26 keyboard-only keys.
     */
    private final int[] outputs = new int[27];
    private final int[] lastSentOutputs = new int[27];
    /**
     * Mouse-derived levels for slots 0 to 3, kept between frames while Alt stays held and merged
     * into outputs with Math.max.
     */
    private final int[] latchedMouseOutputs = new int[4];
    private boolean firstSend;
    private boolean leftStickMousePressed;
    private boolean rightStickMousePressed;
    /**
     * Mouse offsets summed by activeMouseMove, zeroed on start, on neutral updates and whenever
     * keyboard polling finds Alt released.
     */
    private float mouseX;
    private float mouseY;

    /**
     * Everything is cleared before updateModule(true), so the first update is an all-zero active
     * frame.
     */
    public void start() {
        clear(this.outputs);
        clear(this.lastSentOutputs);
        clear(this.latchedMouseOutputs);
        this.firstSend = true;
        this.leftStickMousePressed = false;
        this.rightStickMousePressed = false;
        this.mouseX = 0F;
        this.mouseY = 0F;
        this.context.setCrosshairVisibility(false);
        TweakedControllerConfigInputBridge.onStart();
        updateModule(true);
        swingHand();
    }

    /**
     * Mouse motion is taken only while Left or Right Alt is held; for example mouseX 14 plus a
     * delta of 10 (adding 1.8) gives 15.8, clamped to 15.
     */
    public boolean activeMouseMove(double x, double y) {
        long window = Minecraft.getInstance().getWindow().getWindow();
        boolean altDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;
        if (!altDown) {
            return false;
        }

        this.mouseX = Math.max(-15F, Math.min(15F, this.mouseX + (float) x * MOUSE_STICK_SENSITIVITY));
        this.mouseY = Math.max(-15F, Math.min(15F, this.mouseY + (float) y * MOUSE_STICK_SENSITIVITY));
        return true;
    }

    public boolean use(int button) {
        return isActive();
    }

    @Override
    public boolean attack(int button) {
        return isActive();
    }

    /**
     * Escape or the bridge's exit key ends the interaction through forceStop and reports the key
     * handled; other keys are reported handled only while active.
     */
    public boolean keyPress(int key, int scanCode, int modifierCode) {
        if (key == GLFW.GLFW_KEY_ESCAPE || TweakedControllerConfigInputBridge.isControllerExitKey(key, scanCode)) {
            forceStop();
            return true;
        }
        return isActive();
    }

    public boolean keyRelease(int key, int scanCode, int modifierCode) {
        return isActive();
    }

    public void stop() {
        updateNeutral(false);
        releaseMinecraftMovementKeys();
        releaseMinecraftUseKey();
        TweakedControllerConfigInputBridge.onStop();
    }

    @Override
    public void release() {
        updateNeutral(false);
        releaseMinecraftMovementKeys();
        releaseMinecraftUseKey();
        TweakedControllerConfigInputBridge.onStop();
    }

    /**
     * Does nothing when not active; otherwise the module gets its zeroed inactive values before
     * ModuleHoldInteractionManager.stop() runs.
     */
    public void forceStop() {
        if (!isActive()) return;
        updateNeutral(false);
        releaseMinecraftMovementKeys();
        releaseMinecraftUseKey();
        TweakedControllerConfigInputBridge.onStop();
        ModuleHoldInteractionManager.stop();
    }

    public void renderGui(GuiGraphics guiGraphics, float partialTicks) {
        pollInputs();
    }

    /**
     * Outputs are rebuilt from zero each frame, and when the bridge fills them the built-in
     * gamepad, keyboard and mouse polling is skipped.
     */
    private void pollInputs() {
        DashPanelsExtraClient.suppressControllerKeybinds();
        clear(this.outputs);

        if (!TweakedControllerConfigInputBridge.pollInto(this.outputs)) {
            pollGamepad();
            pollKeyboardFallback();
            pollMouseStickClicks();
        }

        // Movement and attack keybinds are forced up every frame, so keys read here as panel
        // inputs do not also leave those keybinds held.
        releaseMinecraftMovementKeys();
        releaseMinecraftAttackKey();

        // Identical frames send nothing; an update goes out only when firstSend is set or a slot
        // differs from the last sent values.
        boolean changed = this.firstSend;
        for (int i = 0; i < this.outputs.length; i++) {
            if (this.outputs[i] != this.lastSentOutputs[i]) {
                changed = true;
                break;
            }
        }
        if (changed) updateModule(true);
    }

    /**
     * Reads only the first joystick GLFW reports as a gamepad with readable state, then returns;
     * with none, these slots stay zero.
     */
    private void pollGamepad() {
        GLFWGamepadState state = GLFWGamepadState.create();
        for (int joystick = GLFW.GLFW_JOYSTICK_1; joystick <= GLFW.GLFW_JOYSTICK_LAST; joystick++) {
            if (!GLFW.glfwJoystickIsGamepad(joystick) || !GLFW.glfwGetGamepadState(joystick, state)) continue;

            // Each stick axis splits into two direction slots; Y is negated first, so left-stick Y
            // below zero lands in slot 2 and above zero in slot 3.
            axisPair(state.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_X), 0, 1);
            axisPair(-state.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_Y), 3, 2);
            axisPair(state.axes(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_X), 4, 5);
            axisPair(-state.axes(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_Y), 7, 6);

            // Triggers map −1..1 onto 0..15: resting at −1 gives 0, 0 gives round(7.5) = 8, and 1
            // gives 15.
            this.outputs[8] = triggerValue(state.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_TRIGGER));
            this.outputs[9] = triggerValue(state.axes(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER));

            button(state, GLFW.GLFW_GAMEPAD_BUTTON_A, 10);
            button(state, GLFW.GLFW_GAMEPAD_BUTTON_B, 11);
            button(state, GLFW.GLFW_GAMEPAD_BUTTON_X, 12);
            button(state, GLFW.GLFW_GAMEPAD_BUTTON_Y, 13);
            button(state, GLFW.GLFW_GAMEPAD_BUTTON_LEFT_BUMPER, 14);
            button(state, GLFW.GLFW_GAMEPAD_BUTTON_RIGHT_BUMPER, 15);
            button(state, GLFW.GLFW_GAMEPAD_BUTTON_BACK, 16);
            button(state, GLFW.GLFW_GAMEPAD_BUTTON_START, 17);
            button(state, GLFW.GLFW_GAMEPAD_BUTTON_GUIDE, 18);
            button(state, GLFW.GLFW_GAMEPAD_BUTTON_LEFT_THUMB, 19);
            button(state, GLFW.GLFW_GAMEPAD_BUTTON_RIGHT_THUMB, 20);
            button(state, GLFW.GLFW_GAMEPAD_BUTTON_DPAD_UP, 21);
            button(state, GLFW.GLFW_GAMEPAD_BUTTON_DPAD_RIGHT, 22);
            button(state, GLFW.GLFW_GAMEPAD_BUTTON_DPAD_DOWN, 23);
            button(state, GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT, 24);
            return;
        }
    }

    /**
     * Keys only ever set slots to 15 and never clear them; A, D, W and S share slots 4 to 7 with
     * the right stick, and B and N fill slots 25 and 26, which no gamepad input writes.
     */
    private void pollKeyboardFallback() {
        long window = Minecraft.getInstance().getWindow().getWindow();
        key(window, GLFW.GLFW_KEY_A, 4);
        key(window, GLFW.GLFW_KEY_D, 5);
        key(window, GLFW.GLFW_KEY_W, 6);
        key(window, GLFW.GLFW_KEY_S, 7);

        boolean altDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;
        // With Alt held, the offsets update the latched slots; releasing Alt drops latches and
        // offsets, so the next Alt press starts from zero.
        if (altDown) {
            mouseAxis(0, 1, this.mouseX);
            mouseAxis(2, 3, this.mouseY);
        } else {
            clear(this.latchedMouseOutputs);
            this.mouseX = 0F;
            this.mouseY = 0F;
        }
        this.outputs[0] = Math.max(this.outputs[0], this.latchedMouseOutputs[0]);
        this.outputs[1] = Math.max(this.outputs[1], this.latchedMouseOutputs[1]);
        this.outputs[2] = Math.max(this.outputs[2], this.latchedMouseOutputs[2]);
        this.outputs[3] = Math.max(this.outputs[3], this.latchedMouseOutputs[3]);

        key(window, GLFW.GLFW_KEY_Z, 8);
        key(window, GLFW.GLFW_KEY_X, 9);
        key(window, GLFW.GLFW_KEY_O, 10);
        key(window, GLFW.GLFW_KEY_P, 11);
        key(window, GLFW.GLFW_KEY_L, 12);
        key(window, GLFW.GLFW_KEY_SEMICOLON, 13);
        key(window, GLFW.GLFW_KEY_U, 14);
        key(window, GLFW.GLFW_KEY_I, 15);
        key(window, GLFW.GLFW_KEY_R, 16);
        key(window, GLFW.GLFW_KEY_T, 17);
        key(window, GLFW.GLFW_KEY_Y, 18);
        key(window, GLFW.GLFW_KEY_C, 19);
        key(window, GLFW.GLFW_KEY_V, 20);
        key(window, GLFW.GLFW_KEY_UP, 21);
        key(window, GLFW.GLFW_KEY_RIGHT, 22);
        key(window, GLFW.GLFW_KEY_DOWN, 23);
        key(window, GLFW.GLFW_KEY_LEFT, 24);
        key(window, GLFW.GLFW_KEY_B, 25);
        key(window, GLFW.GLFW_KEY_N, 26);
    }

    private void pollMouseStickClicks() {
        if (this.leftStickMousePressed) this.outputs[19] = 15;
        if (this.rightStickMousePressed) this.outputs[20] = 15;
    }

    /**
     * Rounds the offset to a 1..15 level in the slot for its sign and zeroes the other; inside the
     * deadzone it returns early, keeping the old direction latched. An offset of −3.6 sets the
     * negative slot to 4.
     */
    private void mouseAxis(int negativeIndex, int positiveIndex, float value) {
        if (Math.abs(value) <= MOUSE_AXIS_DEADZONE) return;

        this.latchedMouseOutputs[negativeIndex] = 0;
        this.latchedMouseOutputs[positiveIndex] = 0;
        if (value < -MOUSE_AXIS_DEADZONE) this.latchedMouseOutputs[negativeIndex] = Math.max(1, Math.min(15, Math.round(-value)));
        else if (value > MOUSE_AXIS_DEADZONE) this.latchedMouseOutputs[positiveIndex] = Math.max(1, Math.min(15, Math.round(value)));
    }

    /**
     * Values within ±0.3 write nothing; beyond that axisValue scales the magnitude, merged with
     * Math.max, so 0.5 gives round(7.5) = 8.
     */
    private void axisPair(float value, int negativeIndex, int positiveIndex) {
        if (value < -0.3F) this.outputs[negativeIndex] = Math.max(this.outputs[negativeIndex], axisValue(-value));
        else if (value > 0.3F) this.outputs[positiveIndex] = Math.max(this.outputs[positiveIndex], axisValue(value));
    }

    private static int axisValue(float value) {
        return Math.max(0, Math.min(15, Math.round(Math.abs(value) * 15F)));
    }

    private static int triggerValue(float value) {
        return Math.max(0, Math.min(15, Math.round(((value + 1F) * 0.5F) * 15F)));
    }

    private void button(GLFWGamepadState state, int button, int outputIndex) {
        if (state.buttons(button) == GLFW.GLFW_PRESS) this.outputs[outputIndex] = 15;
    }

    private void key(long window, int key, int outputIndex) {
        if (GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS) this.outputs[outputIndex] = 15;
    }

    private static void releaseMinecraftMovementKeys() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.options.keyUp.setDown(false);
        minecraft.options.keyDown.setDown(false);
        minecraft.options.keyLeft.setDown(false);
        minecraft.options.keyRight.setDown(false);
        minecraft.options.keyJump.setDown(false);
        minecraft.options.keyShift.setDown(false);
    }

    private static void releaseMinecraftAttackKey() {
        Minecraft.getInstance().options.keyAttack.setDown(false);
    }

    /**
     * Also ends any item use in progress, skipped when no game mode or player is loaded.
     */
    private static void releaseMinecraftUseKey() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.options.keyUse.setDown(false);
        if (minecraft.gameMode != null && minecraft.player != null) {
            minecraft.gameMode.releaseUsingItem(minecraft.player);
        }
    }

    private static void swingHand() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) minecraft.player.swing(InteractionHand.MAIN_HAND);
    }

    private void updateNeutral(boolean active) {
        clear(this.outputs);
        clear(this.latchedMouseOutputs);
        this.leftStickMousePressed = false;
        this.rightStickMousePressed = false;
        this.mouseX = 0F;
        this.mouseY = 0F;
        updateModule(active);
    }

    /**
     * Builds 28 values, the 27 slots plus the active flag, while refreshing lastSentOutputs;
     * LegacyExternalUpdatable modules get the list via setNum before update receives the same
     * values.
     */
    private void updateModule(boolean active) {
        List<Integer> values = new ArrayList<>(28);
        for (int i = 0; i < this.outputs.length; i++) {
            this.lastSentOutputs[i] = this.outputs[i];
            values.add(this.outputs[i]);
        }
        // Trailing value flags whether the interaction is active.
        values.add(active ? 1 : 0);
        this.firstSend = false;
        if (this.module instanceof LegacyExternalUpdatable updatable) {
            updatable.setNum(values);
        }
        this.update(values.toArray(Integer[]::new));
    }

    private static void clear(int[] values) {
        for (int i = 0; i < values.length; i++) values[i] = 0;
    }
}
