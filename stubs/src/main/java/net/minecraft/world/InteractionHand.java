// Stand-in for Minecraft's InteractionHand, written from this mod's callers.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
