// Stand-in for the base panels mod's PanelCreativeTabs, written from this mod's callers.
package moth.boxxed.panels.index;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class PanelCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "dashpanels");

    /** dashpanels:dashpanels: the panel, the cable, the paint brush, then the tools section's items. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> PANEL_TAB = TABS.register("dashpanels",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.dashpanels"))
                    .icon(() -> new ItemStack(PanelItems.CONTROL_PANEL.get()))
                    .build());

    /** Tool items that other mods add to the panel tab. */
    public static final Section TOOLS_SECTION = new Section();

    private PanelCreativeTabs() {
    }

    public static final class Section {
        private final List<Supplier<? extends ItemLike>> items = new ArrayList<>();

        public void add(Supplier<? extends ItemLike> item) {
            items.add(item);
        }

        public List<Supplier<? extends ItemLike>> getItems() {
            return items;
        }
    }
}
