// Stand-in for Minecraft's ChatFormatting, written from this mod's callers.
package net.minecraft;

public enum ChatFormatting {
    GRAY('7');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
