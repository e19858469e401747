// Stand-in for the base panels mod's PanelMenu, written from this mod's callers.
package moth.boxxed.panels.content.panel.screen;

import moth.boxxed.panels.content.panel.PanelBlockEntity;

import net.minecraft.world.inventory.AbstractContainerMenu;

/** The panel's menu: it holds the panel it was opened on (the stand-in registers no menu type). */
public class PanelMenu extends AbstractContainerMenu {
    public final PanelBlockEntity holder;

    public PanelMenu(int containerId, PanelBlockEntity holder) {
        super(null, containerId);
        this.holder = holder;
    }
}
