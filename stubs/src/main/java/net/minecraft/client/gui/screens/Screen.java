// Stand-in for Minecraft's Screen, written from this mod's callers. It keeps its widgets and
// routes input the way the game's screens do: a click goes to the first widget that takes it
// (which then gets focus, and left-button drags and the release), keys and typed characters go
// to the focused widget, a scroll to the widget under the pointer; Escape closes.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by Minecraft.setScreen (and on resize) with the GUI size; rebuilds the widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        setFocused(null);
        init();
    }

    protected void init() {
    }

    public void resize(Minecraft minecraft, int width, int height) {
        init(minecraft, width, height);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : List.copyOf(children)) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** No pixels: the blurred, dimmed world behind a screen draws nothing here. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBlurredBackground(partialTick);
    }

    protected void renderBlurredBackground(float partialTick) {
    }

    public void tick() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    /** Called when another screen replaces this one. */
    public void removed() {
    }

    /**
     * One list serves both drawing and input here, while Minecraft's Screen adds each widget to
     * separate renderable, child and narratable lists.
     */
    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void setInitialFocus(AbstractWidget widget) {
        setFocused(widget);
    }

    private void setFocused(AbstractWidget widget) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Tab and arrow keys move no focus here, while Minecraft's Screen turns them into focus
        // navigation when the focused widget does not take the key.
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.keyReleased(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                setFocused(widget);
                if (button == 0) {
                    dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focused != null) {
                return focused.mouseReleased(mouseX, mouseY, button);
            }
        }
        AbstractWidget under = childAt(mouseX, mouseY);
        return under != null && under.mouseReleased(mouseX, mouseY, button);
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        AbstractWidget under = childAt(mouseX, mouseY);
        return under != null && under.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    public void mouseMoved(double mouseX, double mouseY) {
    }

    private AbstractWidget childAt(double mouseX, double mouseY) {
        for (AbstractWidget widget : children) {
            if (widget.isMouseOver(mouseX, mouseY)) {
                return widget;
            }
        }
        return null;
    }
}
