// Stand-in for Minecraft's ParticleTypes, written from this mod's callers.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType WAX_ON = new SimpleParticleType("wax_on");
    public static final SimpleParticleType WAX_OFF = new SimpleParticleType("wax_off");

    private ParticleTypes() {
    }
}
