// Stand-in for the base panels mod's PanelRendertypes, written from this mod's callers.
package moth.boxxed.panels.index;

import net.minecraft.client.renderer.RenderType;

public final class PanelRendertypes {
    /** Translucent and full bright: lit lamps and bulbs. */
    public static final RenderType TRANSLUCENT_GLOW = new RenderType("dashpanels:translucent_glow");

    private PanelRendertypes() {
    }
}
