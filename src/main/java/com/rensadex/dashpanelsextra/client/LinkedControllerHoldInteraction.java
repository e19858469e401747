/*
 * Drives a linked controller module from the keyboard while a hold interaction is active. On each
 * GUI frame, renderGui calls pollInputs, which reads W, A, S, D, jump and sneak straight from
 * GLFW, derives two axis values and keeps Minecraft's movement bindings released. It calls
 * updateModule only when something differs from the last snapshot sent. updateModule records that
 * snapshot and passes seven 0/1 values (six buttons plus an active flag) to both module.setNum and
 * update. start sends an active frame with everything released, while stop, release and forceStop
 * send an inactive all-zero frame and clear the movement and use keys.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.rensadex.dashpanelsextra.module.LinkedControllerModule;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import moth.boxxed.panels.api.module.interaction.ModuleHoldInteractionManager;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.InteractionHand;

import org.lwjgl.glfw.GLFW;

public final class LinkedControllerHoldInteraction extends LegacyModuleHoldInteraction<LinkedControllerModule> {
	/**
	 * Key states from the latest poll; valueX and valueY are derived from them as -1, 0 or 1.
	 */
	private boolean left;
	private boolean right;
	private boolean forward;
	private boolean backward;
	private boolean bottomButton;
	private boolean topButton;
	private int valueX;
	private int valueY;
	/**
	 * Values most recently handed to the module; pollInputs compares against these to skip
	 * unchanged frames.
	 */
	private int lastSentX;
	private int lastSentY;
	private boolean lastSentLeft;
	private boolean lastSentRight;
	private boolean lastSentForward;
	private boolean lastSentBackward;
	private boolean lastSentBottomButton;
	private boolean lastSentTopButton;
	/**
	 * Set by a left-click during this hold, and only then does a right-click end it.
	 */
	private boolean canStopWithUse;

	@Override
	public void start() {
		left = false;
		right = false;
		forward = false;
		backward = false;
		bottomButton = false;
		topButton = false;
		// Seeded from the module's stick so the snapshot matches it. The first poll recomputes the
		// axes from keys, so a stored stick X of 1 with no key held becomes 0 and triggers a send.
		valueX = module.getStickX();
		valueY = module.getStickY();
		lastSentX = valueX;
		lastSentY = valueY;
		lastSentLeft = false;
		lastSentRight = false;
		lastSentForward = false;
		lastSentBackward = false;
		lastSentBottomButton = false;
		lastSentTopButton = false;
		canStopWithUse = false;
		context.setCrosshairVisibility(false);
		updateModule(true);
		swingHand();
	}

	@Override
	public boolean activeMouseMove(double deltaX, double deltaY) {
		// Mouse motion is left unconsumed.
		return false;
	}

	@Override
	public boolean use(int button) {
		if (!isActive()) {
			return false;
		}
		if (button == 0) {
			this.canStopWithUse = true;
		} else if (button == 1 && canStopWithUse) {
			forceStop();
		}
		return true;
	}

	@Override
	public boolean keyPress(int key, int scanCode, int modifiers) {
		// Control keys are swallowed here, and their state is read from GLFW in pollInputs
		// instead.
		if (isControlKey(key)) {
			return true;
		}
		// Escape ends the hold.
		if (key == GLFW.GLFW_KEY_ESCAPE) {
			forceStop();
			return true;
		}
		return false;
	}

	@Override
	public boolean keyRelease(int key, int scanCode, int modifiers) {
		return isControlKey(key);
	}

	@Override
	public void stop() {
		// Sends the inactive all-zero frame first, then clears Minecraft's movement and use keys
		// so nothing stays held after the hold ends.
		updateNeutral(false);
		releaseMinecraftMovementKeys();
		releaseMinecraftUseKey();
	}

	@Override
	public void release() {
		updateNeutral(false);
		releaseMinecraftMovementKeys();
		releaseMinecraftUseKey();
	}

	public void forceStop() {
		// Does nothing when the hold is not active; otherwise it cleans up like stop before asking
		// the manager to stop.
		if (!isActive()) {
			return;
		}
		updateNeutral(false);
		releaseMinecraftMovementKeys();
		releaseMinecraftUseKey();
		ModuleHoldInteractionManager.stop();
	}

	private boolean isControlKey(int key) {
		return switch (key) {
			case GLFW.GLFW_KEY_W,
				 GLFW.GLFW_KEY_A,
				 GLFW.GLFW_KEY_S,
				 GLFW.GLFW_KEY_D,
				 GLFW.GLFW_KEY_SPACE,
				 GLFW.GLFW_KEY_LEFT_SHIFT,
				 GLFW.GLFW_KEY_RIGHT_SHIFT -> true;
			default -> false;
		};
	}

	private void pollInputs() {
		Minecraft minecraft = Minecraft.getInstance();
		long window = minecraft.getWindow().getWindow();

		// Read from the window rather than the key mappings, because this class forces those
		// mappings up every frame.
		left = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_A) == GLFW.GLFW_PRESS;
		right = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_D) == GLFW.GLFW_PRESS;
		forward = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_W) == GLFW.GLFW_PRESS;
		backward = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_S) == GLFW.GLFW_PRESS;
		// The bottom button is sneak, from either the sneak binding or a Shift key; the top button
		// is jump or Space.
		bottomButton = isMappingPhysicallyDown(minecraft.options.keyShift, window)
			|| GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
			|| GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
		topButton = isMappingPhysicallyDown(minecraft.options.keyJump, window)
			|| GLFW.glfwGetKey(window, GLFW.GLFW_KEY_SPACE) == GLFW.GLFW_PRESS;

		// D alone gives X = 1, A alone gives -1, and both or neither give 0; Y works the same way
		// with W and S.
		valueX = (right ? 1 : 0) - (left ? 1 : 0);
		valueY = (forward ? 1 : 0) - (backward ? 1 : 0);

		// Done every frame so Minecraft's movement bindings stay released and these keys drive
		// only the module.
		DashPanelsExtraClient.suppressControllerKeybinds();
		releaseMinecraftMovementKeys();

		if (valueX != lastSentX
			|| valueY != lastSentY
			|| left != lastSentLeft
			|| right != lastSentRight
			|| forward != lastSentForward
			|| backward != lastSentBackward
			|| bottomButton != lastSentBottomButton
			|| topButton != lastSentTopButton) {
			updateModule(true);
		}
	}

	/**
	 * Checks the physical device for keyboard and mouse bindings, since setDown(false) on the
	 * mapping would hide a held key. Other key types fall back to isDown.
	 */
	private static boolean isMappingPhysicallyDown(KeyMapping mapping, long window) {
		InputConstants.Key key = mapping.getKey();
		if (key.getType() == InputConstants.Type.KEYSYM || key.getType() == InputConstants.Type.SCANCODE) {
			return GLFW.glfwGetKey(window, key.getValue()) == GLFW.GLFW_PRESS;
		}
		if (key.getType() == InputConstants.Type.MOUSE) {
			return GLFW.glfwGetMouseButton(window, key.getValue()) == GLFW.GLFW_PRESS;
		}
		return mapping.isDown();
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

	private static void releaseMinecraftUseKey() {
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.options.keyUse.setDown(false);
		if (minecraft.gameMode != null && minecraft.player != null) {
			minecraft.gameMode.releaseUsingItem(minecraft.player);
		}
	}

	private static void swingHand() {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player != null) {
			minecraft.player.swing(InteractionHand.MAIN_HAND);
		}
	}

	/**
	 * Every caller here passes false, so this always sends all zeros marked inactive.
	 */
	private void updateNeutral(boolean active) {
		left = false;
		right = false;
		forward = false;
		backward = false;
		bottomButton = false;
		topButton = false;
		valueX = 0;
		valueY = 0;
		updateModule(active);
	}

	private void updateModule(boolean active) {
		// The snapshot is taken before sending so the next poll compares against exactly these
		// values.
		lastSentX = valueX;
		lastSentY = valueY;
		lastSentLeft = left;
		lastSentRight = right;
		lastSentForward = forward;
		lastSentBackward = backward;
		lastSentBottomButton = bottomButton;
		lastSentTopButton = topButton;

		// Order is left, right, forward, backward, bottom, top, active, each as 1 or 0.
		module.setNum(List.of(
			left ? 1 : 0,
			right ? 1 : 0,
			forward ? 1 : 0,
			backward ? 1 : 0,
			bottomButton ? 1 : 0,
			topButton ? 1 : 0,
			active ? 1 : 0
		));
		update(
			left ? 1 : 0,
			right ? 1 : 0,
			forward ? 1 : 0,
			backward ? 1 : 0,
			bottomButton ? 1 : 0,
			topButton ? 1 : 0,
			active ? 1 : 0
		);
	}

	@Override
	public void renderGui(GuiGraphics guiGraphics, float partialTick) {
		// Inputs are sampled only while this GUI render runs, once per rendered frame.
		pollInputs();
	}
}
