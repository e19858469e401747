// Stand-in for Minecraft's Position (a double x/y/z, implemented by Vec3), written from this mod's callers.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
