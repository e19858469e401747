// Stand-in for Minecraft's ItemDisplayContext, written from this mod's callers.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    FIXED
}
