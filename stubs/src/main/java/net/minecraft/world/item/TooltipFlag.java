// Stand-in for Minecraft's TooltipFlag (normal or advanced tooltips), written from this mod's callers.
package net.minecraft.world.item;

public interface TooltipFlag {
    boolean isAdvanced();
}
