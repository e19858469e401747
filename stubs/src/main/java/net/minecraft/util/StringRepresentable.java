// Stand-in for Minecraft's StringRepresentable, written from this mod's callers.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
