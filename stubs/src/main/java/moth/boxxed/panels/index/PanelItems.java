// Stand-in for the base panels mod's PanelItems, written from this mod's callers.
package moth.boxxed.panels.index;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class PanelItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("dashpanels");

    public static final DeferredItem<Item> PAINT_BRUSH = ITEMS.registerSimpleItem("paint_brush");
    public static final DeferredItem<BlockItem> CONTROL_PANEL =
            ITEMS.register("control_panel", () -> new BlockItem(PanelBlocks.CONTROL_PANEL.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> STRIPPED_CABLE =
            ITEMS.register("stripped_cable", () -> new BlockItem(PanelBlocks.STRIPPED_CABLE.get(), new Item.Properties()));

    private PanelItems() {
    }
}
