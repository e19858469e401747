/*
 * Tunes and toggles a microphone module by mouse while held. Dragging moves a 0–1 value that maps
 * to a frequency step from 0 to 200, and a release with no drag flips power instead. Each change
 * sends the frequency and a power level of 15 or 0 to module.setNum and update, and renderGui
 * shows both on the status overlay.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.module.MicrophoneModule;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public final class MicrophoneModuleHoldInteraction extends LegacyModuleHoldInteraction<MicrophoneModule> {
	/**
	 * Divides drag deltas, so moving right 110 units raises value by 0.1, which is 20 steps or 2.0
	 * MHz.
	 */
	private static final float DRAG_SENSITIVITY = 1100f;
	/**
	 * Accumulated absolute motion below this is ignored, so a click with a tiny wobble still
	 * counts as a toggle.
	 */
	private static final float ROTATE_THRESHOLD = 0.18f;

	private float value;
	private float totalMotion;
	private int oldFrequency;
	private int frequency;
	private boolean powered;
	private boolean rotated;

	@Override
	public void start() {
		frequency = module.getFrequency();
		oldFrequency = frequency;
		value = frequency / 200f;
		powered = module.isPowered();
		totalMotion = 0;
		rotated = false;
		context.setCrosshairVisibility(false);
	}

	@Override
	public boolean activeMouseMove(double deltaX, double deltaY) {
		float motion = (float) (Math.abs(deltaX) + Math.abs(deltaY));
		totalMotion += motion;
		if (totalMotion < ROTATE_THRESHOLD) {
			return true;
		}

		rotated = true;
		value = Mth.clamp(value + ((float) deltaX - (float) deltaY) / DRAG_SENSITIVITY, 0f, 1f);
		frequency = Math.round(value * 200);

		// Sends only when the rounded step changes, not on every small move.
		if (oldFrequency != frequency) {
			module.setNum(List.of(frequency, powered ? 15 : 0));
			update(frequency, powered ? 15 : 0);
		}
		oldFrequency = frequency;
		return true;
	}

	@Override
	public void release() {
		if (!rotated) {
			powered = !powered;
			module.setNum(List.of(frequency, powered ? 15 : 0));
			update(frequency, powered ? 15 : 0);
		}
		ModuleStatusOverlay.show("MIC: " + frequencyDisplay(),
			powered ? "ON" : "OFF",
			0xAAFFFFFF,
			powered ? 0xAA55FF55 : 0xAAFF5555
		);
	}

	@Override
	public void stop() {
		oldFrequency = frequency;
	}

	@Override
	public void renderGui(GuiGraphics guiGraphics, float partialTick) {
		ModuleStatusOverlay.renderNow(guiGraphics, Minecraft.getInstance().font,
			"MIC: " + frequencyDisplay(),
			powered ? "ON" : "OFF",
			0xAAFFFFFF,
			powered ? 0xAA55FF55 : 0xAAFF5555,
			1f
		);
	}

	// Frequency steps are tenths of a MHz starting at 88.0
	private String frequencyDisplay() {
		// Step 105 gives 985, shown as 98.5 FM; the clamp keeps the text between 88.0 and 108.0.
		int tenthsMhz = 880 + Mth.clamp(frequency, 0, 200);
		return (tenthsMhz / 10) + "." + (tenthsMhz % 10) + " FM";
	}
}
