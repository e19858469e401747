// Stand-in for Minecraft's ShaderInstance, written from this mod's callers (only passed around; no shaders load here).
package net.minecraft.client.renderer;

public class ShaderInstance {
}
