// Stand-in for Minecraft's DyeColor (id and texture tint of the 16 dyes), written from this mod's callers.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE(0, 0xF9FFFE),
    ORANGE(1, 0xF9801D),
    MAGENTA(2, 0xC74EBD),
    LIGHT_BLUE(3, 0x3AB3DA),
    YELLOW(4, 0xFED83D),
    LIME(5, 0x80C71F),
    PINK(6, 0xF38BAA),
    GRAY(7, 0x474F52),
    LIGHT_GRAY(8, 0x9D9D97),
    CYAN(9, 0x169C9C),
    PURPLE(10, 0x8932B8),
    BLUE(11, 0x3C44AA),
    BROWN(12, 0x835432),
    GREEN(13, 0x5E7C16),
    RED(14, 0xB02E26),
    BLACK(15, 0x1D1D21);

    private final int id;
    private final int textureDiffuseColor;

    DyeColor(int id, int rgb) {
        this.id = id;
        this.textureDiffuseColor = 0xFF000000 | rgb;
    }

    /** The colour with this id; an unknown id gives WHITE. */
    public static DyeColor byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : WHITE;
    }

    public int getId() {
        return id;
    }

    /** ARGB tint, alpha 0xFF. */
    public int getTextureDiffuseColor() {
        return textureDiffuseColor;
    }
}
