// Stand-in for Minecraft's StreamDecoder, written from this mod's callers.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
