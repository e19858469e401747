// Stand-in for Minecraft's SoundSource (sound category), written from this mod's callers.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS
}
