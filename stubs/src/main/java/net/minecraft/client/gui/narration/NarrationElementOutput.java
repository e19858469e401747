// Stand-in for Minecraft's NarrationElementOutput, written from this mod's callers. The stand-in
// has no narrator, so nothing is ever added to it.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
