/*
 * Mirrors controller input as 0 to 15 signals on named channels at a hub position read from the
 * controller item, through three static methods of optional classes found by reflection. Each
 * public method first resolves the hub, and does nothing when the level is null or client-side,
 * the stack is empty, the lookup failed or the item has no hub. The reflective lookup runs once
 * and its result is cached in static fields. Errors from the reflective calls are swallowed, so a
 * missing or changed optional class never throws into the caller.
 */
package com.rensadex.dashpanelsextra.compat;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class DriveByWireControllerCompat {
	/**
	 * Entry i is driven by pressed[i], so this order must match the caller's key order.
	 */
	private static final String[] LINKED_CHANNELS = {"keyUp", "keyDown", "keyLeft", "keyRight", "keyJump", "keyShift"};
	/**
	 * Entry i is driven by output row 10 + i, so this order fixes the row layout for buttons.
	 */
	private static final String[] TWEAKED_BUTTON_CHANNELS = {"buttonA", "buttonB", "buttonX", "buttonY",
			"shoulderLeft", "shoulderRight", "buttonBack", "buttonStart", "buttonGuide", "leftJoyStickClick",
			"rightJoyStickClick", "dPadUp", "dPadRight", "dPadDown", "dPadLeft"};
	/**
	 * Entry i takes axisValues[i] in transmitTweaked, so the two arrays must stay in the same
	 * order.
	 */
	private static final String[] TWEAKED_AXIS_CHANNELS = {"axisLeftX+", "axisLeftX-", "axisLeftY+", "axisLeftY-",
			"axisRightX+", "axisRightX-", "axisRightY+", "axisRightY-", "axisTriggerLeft", "axisTriggerRight"};

	private static Method getHubPos;
	private static Method setSignal;
	private static Method clearSignals;
	/**
	 * Set before the lookup runs, so a failed lookup is never retried.
	 */
	private static boolean triedInit;

	private DriveByWireControllerCompat() {
	}

	public static void transmitLinked(Level level, ItemStack controller, boolean[] pressed) {
		Optional<BlockPos> hub = hubPos(level, controller);
		if (hub.isEmpty()) {
			return;
		}
		int count = Math.min(LINKED_CHANNELS.length, pressed.length);
		for (int i = 0; i < count; i++) {
			set(level, hub.get(), LINKED_CHANNELS[i], pressed[i] ? 15 : 0);
		}
		// A short pressed array forces the remaining channels to 0; for example, with length 4,
		// keyJump and keyShift are cleared rather than left at an old value. Entries past the
		// sixth are ignored.
		for (int i = count; i < LINKED_CHANNELS.length; i++) {
			set(level, hub.get(), LINKED_CHANNELS[i], 0);
		}
	}

	public static void transmitTweaked(Level level, ItemStack controller, int[] outputs) {
		Optional<BlockPos> hub = hubPos(level, controller);
		if (hub.isEmpty()) {
			return;
		}
		BlockPos pos = hub.get();
		// Rows 0 to 3 feed the right stick and rows 4 to 7 the left stick, each pair listed
		// negative first, so axisLeftX+ reads row 5 and axisLeftX- row 4.
		int[] axisValues = {
				output(outputs, 5),
				output(outputs, 4),
				output(outputs, 7),
				output(outputs, 6),
				output(outputs, 1),
				output(outputs, 0),
				output(outputs, 3),
				output(outputs, 2),
				// Each trigger takes the stronger of its two output rows.
				Math.max(output(outputs, 8), output(outputs, 25)),
				Math.max(output(outputs, 9), output(outputs, 26))
		};
		for (int i = 0; i < TWEAKED_AXIS_CHANNELS.length; i++) {
			set(level, pos, TWEAKED_AXIS_CHANNELS[i], axisValues[i]);
		}
		for (int i = 0; i < TWEAKED_BUTTON_CHANNELS.length; i++) {
			// Button outputs start at row 10.
			int outputIndex = 10 + i;
			set(level, pos, TWEAKED_BUTTON_CHANNELS[i], output(outputs, outputIndex) > 0 ? 15 : 0);
		}
	}

	public static void clear(Level level, ItemStack controller) {
		Optional<BlockPos> hub = hubPos(level, controller);
		if (hub.isEmpty() || !init()) {
			return;
		}
		try {
			// The looked-up methods are static, hence the null receiver.
			clearSignals.invoke(null, level, hub.get());
		} catch (ReflectiveOperationException | RuntimeException ignored) {
		}
	}

	private static Optional<BlockPos> hubPos(Level level, ItemStack controller) {
		if (level == null || level.isClientSide || controller.isEmpty() || !init()) {
			return Optional.empty();
		}
		try {
			Object result = getHubPos.invoke(null, controller);
			// Anything other than an Optional holding a BlockPos, including an empty Optional,
			// counts as no hub.
			if (result instanceof Optional<?> optional && optional.orElse(null) instanceof BlockPos pos) {
				return Optional.of(pos);
			}
		} catch (ReflectiveOperationException | RuntimeException ignored) {
		}
		return Optional.empty();
	}

	private static void set(Level level, BlockPos pos, String channel, int value) {
		if (!init()) {
			return;
		}
		try {
			// Values are clamped here as well, so every caller sends only 0 to 15.
			setSignal.invoke(null, level, pos, channel, clamp(value));
		} catch (ReflectiveOperationException | RuntimeException ignored) {
		}
	}

	private static int output(int[] outputs, int index) {
		// Missing rows count as inactive outputs.
		return index >= 0 && index < outputs.length ? clamp(outputs[index]) : 0;
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(15, value));
	}

	/**
	 * Reports true only if all three methods were found.
	 */
	private static boolean init() {
		if (triedInit) {
			return getHubPos != null && setSignal != null && clearSignals != null;
		}
		triedInit = true;
		try {
			Class<?> hubItem = Class.forName("edn.stratodonut.drivebywire.util.HubItem");
			Class<?> signalStore = Class.forName("edn.stratodonut.drivebywire.compat.ControllerSignalStore");
			getHubPos = hubItem.getMethod("getHubPos", ItemStack.class);
			setSignal = signalStore.getMethod("setSignal", Level.class, BlockPos.class, String.class, int.class);
			clearSignals = signalStore.getMethod("clear", Level.class, BlockPos.class);
		} catch (ReflectiveOperationException | LinkageError ignored) {
			getHubPos = null;
			setSignal = null;
			clearSignals = null;
		}
		return getHubPos != null && setSignal != null && clearSignals != null;
	}
}
