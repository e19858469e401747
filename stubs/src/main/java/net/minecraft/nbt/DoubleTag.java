// Stand-in for Minecraft's DoubleTag, written from this mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    /**
     * Makes a new tag on every call here; the game reuses one ZERO tag for 0.
     */
    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeDouble(data);
    }
}
