// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent, written from this mod's callers; standin.Launcher posts one per tab.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> parentEntries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey) {
        this.tab = tab;
        this.tabKey = tabKey;
    }

    public CreativeModeTab getTab() {
        return tab;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        // Search-only stacks are dropped in this stub, unlike NeoForge, which keeps them among the
        // tab's search entries.
        if (visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY) {
            parentEntries.add(stack);
        }
    }

    public void accept(ItemLike item, CreativeModeTab.TabVisibility visibility) {
        accept(new ItemStack(item), visibility);
    }

    /** What the tab lists, in the order the listeners added it. */
    public List<ItemStack> getParentEntries() {
        return Collections.unmodifiableList(parentEntries);
    }
}
