/*
 * Lets the player adjust the offset and size of the mini panel overview, with a live preview. The
 * screen edits its own copies of three values read from ClientConfig when it is created. Each
 * slider writes back to its copy through an IntConsumer, and only Apply passes the copies to
 * ClientConfig.save. Cancel and closing return to the parent screen without saving. On each frame,
 * renderPreview draws the vanilla hotbar and the three panel textures using the current copies.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.config.ClientConfig;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class PanelOverviewConfigScreen extends Screen {
	private static final ResourceLocation LEFT = texture("left");
	private static final ResourceLocation CENTER = texture("center");
	private static final ResourceLocation RIGHT = texture("right");
	private static final ResourceLocation HOTBAR = ResourceLocation.withDefaultNamespace("hud/hotbar");
	private static final int TEXTURE_SIZE = 256;

	private final Screen parent;

	/**
	 * Read once at construction; because init rebuilds the sliders from these fields, edits
	 * survive a re-init such as a resize.
	 */
	private int xOffset = ClientConfig.xOffset();
	private int yOffset = ClientConfig.yOffset();
	private int scalePercent = ClientConfig.scalePercent();

	private ValueSlider xSlider;
	private ValueSlider ySlider;
	private ValueSlider scaleSlider;

	public PanelOverviewConfigScreen(Screen parent) {
		super(Component.literal("Panel Overview Configuration"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		// Sliders are at most 280 wide and keep a 15-pixel margin on each side on narrow screens.
		int sliderWidth = Math.min(280, width - 30);
		int sliderX = (width - sliderWidth) / 2;

		xSlider = addRenderableWidget(new ValueSlider(sliderX, 38, sliderWidth, "Horizontal", -200, 200, xOffset,
			value -> xOffset = value, " px"));
		ySlider = addRenderableWidget(new ValueSlider(sliderX, 62, sliderWidth, "Vertical", -100, 100, yOffset,
			value -> yOffset = value, " px"));
		scaleSlider = addRenderableWidget(new ValueSlider(sliderX, 86, sliderWidth, "Size", 25, 200, scalePercent,
			value -> scalePercent = value, "%"));

		int buttonY = 114;
		addRenderableWidget(Button.builder(Component.literal("Apply"), button -> {
			ClientConfig.save(xOffset, yOffset, scalePercent);
			onClose();
		}).bounds(width / 2 - 154, buttonY, 100, 20).build());

		// setIntValue also pushes each value through the slider's consumer, and the direct field
		// writes set the same numbers.
		addRenderableWidget(Button.builder(Component.literal("Reset"), button -> {
			xOffset = 0;
			yOffset = 0;
			scalePercent = 100;
			xSlider.setIntValue(0);
			ySlider.setIntValue(0);
			scaleSlider.setIntValue(100);
		}).bounds(width / 2 - 50, buttonY, 100, 20).build());

		addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
			.bounds(width / 2 + 54, buttonY, 100, 20).build());
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		// Widgets are drawn first, then the title and the preview on top.
		super.render(guiGraphics, mouseX, mouseY, partialTick);
		guiGraphics.drawCenteredString(font, title, width / 2, 14, 0xFFFFFFFF);
		renderPreview(guiGraphics);
	}

	private void renderPreview(GuiGraphics guiGraphics) {
		// At 100% the scale is 0.5, giving tiles 128 wide, spaced 72 apart, shifted left 8 and
		// lifted 16 more. startX is then (width - 216) / 2 - 8 + xOffset, and startY is height -
		// 110 + yOffset.
		float scale = 0.5f * scalePercent / 100f;
		int tileSize = Math.round(TEXTURE_SIZE * scale);
		int spacing = Math.round(144f * scale);
		int xStart = Math.round(16f * scale);
		int ySpacing = Math.round(32f * scale);
		int startX = (width - spacing * 3) / 2 - xStart + xOffset;
		int startY = height - 22 - (ySpacing + spacing) + yOffset;

		// Blur and mipmap filtering are turned off before the scaled textures are drawn.
		minecraft.getTextureManager().getTexture(HOTBAR).setFilter(false, false);
		// The vanilla hotbar is drawn 182 by 22, centred along the bottom edge, as a reference for
		// the panels.
		guiGraphics.blitSprite(HOTBAR, width / 2 - 91, height - 22, 182, 22);

		ResourceLocation[] textures = {LEFT, CENTER, RIGHT};
		for (int i = 0; i < textures.length; i++) {
			minecraft.getTextureManager().getTexture(textures[i]).setFilter(false, false);
			// Each 256-pixel texture is drawn whole, squeezed into a tileSize square.
			guiGraphics.blit(textures[i], startX + i * spacing, startY, tileSize, tileSize,
				0, 0, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);
		}

		guiGraphics.drawCenteredString(font, "Live position and size preview", width / 2, 142, 0xFFB0B0B0);
	}

	@Override
	public void onClose() {
		minecraft.setScreen(parent);
	}

	private static ResourceLocation texture(String name) {
		return ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "textures/gui/mini_panel/" + name + ".png");
	}

	/**
	 * A slider whose 0–1 position stands for an integer between min and max; its label shows that
	 * integer with the suffix.
	 */
	private static final class ValueSlider extends AbstractSliderButton {
		private final String label;
		private final String suffix;
		private final int min;
		private final int max;
		private final IntConsumer consumer;

		private ValueSlider(int x, int y, int width, String label, int min, int max, int value,
							IntConsumer consumer, String suffix) {
			// The starting position comes from normalized, so an out-of-range value pins to one
			// end.
			super(x, y, width, 20, Component.empty(), normalized(min, max, value));
			this.label = label;
			this.min = min;
			this.max = max;
			this.consumer = consumer;
			this.suffix = suffix;
			updateMessage();
		}

		private int intValue() {
			// On Size (25 to 200), a position of 0.5 gives 25 + 87.5 = 112.5, which rounds to 113.
			return Mth.clamp((int) Math.round(min + value * (max - min)), min, max);
		}

		private void setIntValue(int value) {
			this.value = normalized(min, max, value);
			applyValue();
			updateMessage();
		}

		@Override
		protected void updateMessage() {
			setMessage(Component.literal(label + ": " + intValue() + suffix));
		}

		@Override
		protected void applyValue() {
			// Called by the slider as the value changes and by setIntValue, so the screen field
			// tracks the slider.
			consumer.accept(intValue());
		}

		private static double normalized(int min, int max, int value) {
			// Size 100 maps to 75 / 175, about 0.43.
			return Mth.clamp((double) (value - min) / (max - min), 0d, 1d);
		}
	}
}
