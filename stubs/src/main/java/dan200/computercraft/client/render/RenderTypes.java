// Stand-in for ComputerCraft's client RenderTypes, written from this mod's callers: the terminal's render type.
package dan200.computercraft.client.render;

import net.minecraft.client.renderer.RenderType;

public final class RenderTypes {
    public static final RenderType TERMINAL = new RenderType("computercraft:terminal");

    private RenderTypes() {
    }
}
