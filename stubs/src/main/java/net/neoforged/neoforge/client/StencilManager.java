// Stand-in for NeoForge's StencilManager, written from this mod's callers: hands out the 8 stencil bits once each.
package net.neoforged.neoforge.client;

import java.util.BitSet;

public final class StencilManager {
    private static final BitSet BITS = new BitSet(8);

    private StencilManager() {
    }

    /** A free bit (0..7), or -1 when all are taken. */
    public static synchronized int reserveBit() {
        int bit = BITS.nextClearBit(0);
        if (bit >= 8) {
            return -1;
        }
        BITS.set(bit);
        return bit;
    }
}
