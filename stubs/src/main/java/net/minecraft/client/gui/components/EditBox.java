// Stand-in for Minecraft's EditBox, written from this mod's callers. It keeps its text and a
// cursor: typed characters are inserted while it is focused, Backspace/Delete remove, the arrows,
// Home and End move the cursor, and a click places the cursor under the pointer.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EditBox extends AbstractWidget {
    private static final ResourceLocation SPRITE = ResourceLocation.withDefaultNamespace("widget/text_field");

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean isEditable = true;
    private int cursorPos;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            setValue(value.substring(0, length));
        }
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    /**
     * No filter or responder runs here, unlike Minecraft's setValue.
     */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
    }

    public String getValue() {
        return value;
    }

    public boolean canConsumeInput() {
        return visible && isFocused() && isEditable;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Control characters, DEL and the formatting sign are not allowed in text.
        if (codePoint < 32 || codePoint == 127 || codePoint == '\u00a7') {
            return false;
        }
        insertText(String.valueOf(codePoint));
        return true;
    }

    private void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0) {
            return;
        }
        String inserted = text.length() > room ? text.substring(0, room) : text;
        value = value.substring(0, cursorPos) + inserted + value.substring(cursorPos);
        cursorPos += inserted.length();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // No selection, Shift or Ctrl handling here, so there is no word deletion, select-all,
        // copy, paste or cut as in Minecraft's EditBox.
        switch (keyCode) {
            case 259 -> { // Backspace
                if (cursorPos > 0) {
                    value = value.substring(0, cursorPos - 1) + value.substring(cursorPos);
                    cursorPos--;
                }
            }
            case 261 -> { // Delete
                if (cursorPos < value.length()) {
                    value = value.substring(0, cursorPos) + value.substring(cursorPos + 1);
                }
            }
            case 263 -> cursorPos = Math.max(0, cursorPos - 1); // Left
            case 262 -> cursorPos = Math.min(value.length(), cursorPos + 1); // Right
            case 268 -> cursorPos = 0; // Home
            case 269 -> cursorPos = value.length(); // End
            default -> {
                return false;
            }
        }
        return true;
    }

    private int textX() {
        return bordered ? getX() + 4 : getX();
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - textX();
        cursorPos = font.plainSubstrByWidth(value, Math.max(0, offset)).length();
    }

    /**
     * Draws the whole value without scrolling, clipping, cursor or selection, unlike Minecraft's,
     * which scrolls the text to fit and draws the cursor.
     */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.blitSprite(SPRITE, getX(), getY(), getWidth(), getHeight());
        }
        int textY = bordered ? getY() + (getHeight() - 8) / 2 : getY();
        graphics.drawString(font, value, textX(), textY, isEditable ? 0xFFE0E0E0 : 0xFF707070);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
