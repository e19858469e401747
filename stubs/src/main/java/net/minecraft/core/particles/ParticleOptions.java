// Stand-in for Minecraft's ParticleOptions (what a particle spawn is given), written from this mod's callers.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
