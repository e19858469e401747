// Stand-in for Minecraft's AbstractButton, written from this mod's callers. A left click, or
// Enter / Space while focused, presses it.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public abstract class AbstractButton extends AbstractWidget {
    private static final ResourceLocation SPRITE = ResourceLocation.withDefaultNamespace("widget/button");
    private static final ResourceLocation SPRITE_HIGHLIGHTED = ResourceLocation.withDefaultNamespace("widget/button_highlighted");

    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) {
            return false;
        }
        // Enter, Space and keypad Enter.
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            // No click sound plays here; the game's button plays its press sound before onPress.
            onPress();
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // No disabled sprite here, so an inactive button still shows the plain or highlighted
        // sprite; the game draws a separate disabled sprite for it.
        graphics.blitSprite(isHoveredOrFocused() ? SPRITE_HIGHLIGHTED : SPRITE, getX(), getY(), getWidth(), getHeight());
        graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2,
                getY() + (getHeight() - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
