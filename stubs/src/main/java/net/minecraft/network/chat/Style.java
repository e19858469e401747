// Stand-in for Minecraft's chat Style (only the colour the mod sets), written from this mod's callers.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final ChatFormatting color;

    private Style(ChatFormatting color) {
        this.color = color;
    }

    public Style applyFormat(ChatFormatting format) {
        return new Style(format);
    }

    public ChatFormatting getFormatting() {
        return color;
    }
}
