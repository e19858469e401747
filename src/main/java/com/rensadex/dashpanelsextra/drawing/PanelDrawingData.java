/*
 * Stores a 16 by 16 one-colour drawing as a packed bit array of 32 bytes, one bit per pixel, row
 * by row. get and set address pixels by coordinate and ignore anything outside the grid. copyBytes
 * and loadBytes move the raw bytes in and out of memory, and save and load do the same with an NBT
 * tag.
 */
package com.rensadex.dashpanelsextra.drawing;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;

public final class PanelDrawingData {
    public static final int WIDTH = 16;
    public static final int HEIGHT = 16;
    public static final int BYTE_LENGTH = WIDTH * HEIGHT / Byte.SIZE;
    public static final String TAG_NAME = "dashpanelsextra_drawing";

    private final byte[] bits = new byte[BYTE_LENGTH];

    public boolean get(int x, int y) {
        if (!inside(x, y)) {
            return false;
        }

        // The pixel index is row-major; e.g. (3,2) gives bit 35, which sits in byte 4 at bit 3.
        int bit = y * WIDTH + x;
        return (bits[bit >> 3] & (1 << (bit & 7))) != 0;
    }

    /**
     * Returns true only when the pixel really changed, so callers can tell a real edit from an
     * out-of-range call or one that set the same value.
     */
    public boolean set(int x, int y, boolean value) {
        if (!inside(x, y)) {
            return false;
        }

        int bit = y * WIDTH + x;
        int index = bit >> 3;
        int mask = 1 << (bit & 7);
        boolean old = (bits[index] & mask) != 0;
        if (old == value) {
            return false;
        }

        if (value) {
            bits[index] = (byte) (bits[index] | mask);
        } else {
            bits[index] = (byte) (bits[index] & ~mask);
        }

        return true;
    }

    public void clear() {
        Arrays.fill(bits, (byte) 0);
    }

    public byte[] copyBytes() {
        return Arrays.copyOf(bits, bits.length);
    }

    public void loadBytes(byte[] source) {
        // Clears first so a shorter source leaves the remaining pixels off; a longer source is cut
        // to 32 bytes.
        Arrays.fill(bits, (byte) 0);
        System.arraycopy(source, 0, bits, 0, Math.min(source.length, bits.length));
    }

    public void save(CompoundTag tag) {
        tag.putByteArray(TAG_NAME, bits);
    }

    public void load(CompoundTag tag) {
        // A tag without the drawing key leaves the current pixels as they are rather than clearing
        // them.
        if (tag.contains(TAG_NAME)) {
            loadBytes(tag.getByteArray(TAG_NAME));
        }
    }

    public static boolean inside(int x, int y) {
        return x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT;
    }
}
