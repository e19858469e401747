/*
 * Draws two lines of status text just below the screen centre, either directly through renderNow
 * or as a short notice. show stores the lines and a deadline 1.2 seconds ahead, and onRenderGui
 * redraws them on each GUI frame until that deadline. All state is static and shared, so each show
 * call replaces the previous notice.
 */
package com.rensadex.dashpanelsextra.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public final class ModuleStatusOverlay {
	private static final long LINGER_MILLIS = 1_200L;

	private static String lineOne = "";
	private static String lineTwo = "";
	private static int lineOneColor;
	private static int lineTwoColor;
	private static long hideAtMillis;

	private ModuleStatusOverlay() {
	}

	public static void show(String firstLine, String secondLine, int firstLineColor, int secondLineColor) {
		lineOne = firstLine;
		lineTwo = secondLine;
		lineOneColor = firstLineColor;
		lineTwoColor = secondLineColor;
		hideAtMillis = System.currentTimeMillis() + LINGER_MILLIS;
	}

	public static void onRenderGui(RenderGuiEvent.Post event) {
		long now = System.currentTimeMillis();
		// The empty first line covers the initial state before any show call.
		if (now >= hideAtMillis || lineOne.isEmpty()) {
			return;
		}

		// Fade out over the last 350 ms
		float alpha = Math.min(1f, (hideAtMillis - now) / 350f);
		renderNow(event.getGuiGraphics(), Minecraft.getInstance().font, lineOne, lineTwo, lineOneColor, lineTwoColor, alpha);
	}

	public static void renderNow(GuiGraphics guiGraphics, Font font, String firstLine, String secondLine,
								 int firstLineColor, int secondLineColor, float fade) {
		int centerX = guiGraphics.guiWidth() / 2;
		int centerY = guiGraphics.guiHeight() / 2 + 14;

		guiGraphics.pose().pushPose();
		guiGraphics.pose().translate(centerX, centerY, 0f);
		// Text is drawn at 55% size around the translated centre, and the second line sits 12
		// scaled units lower.
		guiGraphics.pose().scale(0.55f, 0.55f, 0.55f);
		guiGraphics.drawCenteredString(font, firstLine, 0, 0, withAlpha(firstLineColor, fade));
		guiGraphics.pose().translate(0f, 12f, 0f);
		guiGraphics.drawCenteredString(font, secondLine, 0, 0, withAlpha(secondLineColor, fade));
		guiGraphics.pose().popPose();
	}

	private static int withAlpha(int color, float multiplier) {
		// Scales only the top byte, so 0xAA (170) at 0.5 becomes 85 while the RGB bits stay
		// unchanged.
		int alpha = color >>> 24 & 0xFF;
		int faded = Math.max(0, Math.min(255, Math.round(alpha * multiplier)));
		return color & 0x00FFFFFF | faded << 24;
	}
}
