// Stand-in for Vista's IntAnimationState (a TV's on/off fade, stepped once per tick), written from this mod's callers.
package net.mehvahdjukaar.vista.common.tv;

import net.minecraft.util.Mth;

/**
 * Counts whole steps between empty and full: increment fills it in increaseTicks steps, decrement
 * empties it in decreaseTicks steps. getValue blends the last two steps by the partial tick.
 */
public class IntAnimationState {
    public static final IntAnimationState MAX_ANIM = new IntAnimationState(1, 1, true);
    public static final IntAnimationState NO_ANIM = new IntAnimationState(1, 1, false);

    private final int increaseTicks;
    private final int decreaseTicks;
    private final int max;
    private int previous;
    private int current;

    public IntAnimationState(int increaseTicks, int decreaseTicks) {
        this(increaseTicks, decreaseTicks, false);
    }

    private IntAnimationState(int increaseTicks, int decreaseTicks, boolean full) {
        this.increaseTicks = Math.max(1, increaseTicks);
        this.decreaseTicks = Math.max(1, decreaseTicks);
        this.max = this.increaseTicks * this.decreaseTicks;
        this.current = full ? max : 0;
        this.previous = current;
    }

    public void increment() {
        previous = current;
        current = Math.min(max, current + decreaseTicks);
    }

    public void decrement() {
        previous = current;
        current = Math.max(0, current - increaseTicks);
    }

    public boolean isDecreasing() {
        return current < previous;
    }

    /** 0 (empty) to 1 (full). */
    public float getValue(float partialTick) {
        return Mth.lerp(partialTick, previous, current) / max;
    }
}
