package com.rensadex.dashpanelsextra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import moth.boxxed.panels.index.PanelCreativeTabs;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** What DashPanelsExtra adds to the panels creative tab and its tools section at load. */
class RegistrationTest {
    @Test
    void panelTabListsModuleItemsByNameThenSupportItems() {
        TestGame.newPanel();
        List<Item> tab = Launcher.creativeTabContents(ResourceLocation.fromNamespaceAndPath("dashpanels", "dashpanels"))
            .stream().map(ItemStack::getItem).toList();
        // The base mod's entries (its tools section last) come first, then this mod's module items, then its two support items.
        List<Item> modules = tab.subList(tab.indexOf(DashPanelsExtra.KEYCARD.get()) + 1, tab.size() - 2);

        for (int i = 1; i < modules.size(); i++) {
            assertTrue(String.CASE_INSENSITIVE_ORDER.compare(modules.get(i - 1).getDescription().getString(),
                modules.get(i).getDescription().getString()) <= 0, "sorted by name at " + modules.get(i));
        }
        assertEquals(List.of(DashPanelsExtra.MODULE_KEY.get(), DashPanelsExtra.KEYCARD.get()), tab.subList(tab.size() - 2, tab.size()));
        assertTrue(modules.contains(DashPanelsExtra.ATTITUDE_INDICATOR.get()));
        assertFalse(modules.contains(DashPanelsExtra.AIRSPEED_INDICATOR.get()), "legacy gauges stay out of the tab");
        // With Create loaded the display board is placed with Create's own item.
        assertTrue(modules.contains(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "display_board"))));
        assertFalse(modules.contains(DashPanelsExtra.DISPLAY_BOARD_FALLBACK.get()));
        assertEquals(modules.size(), modules.stream().distinct().count());
    }

    @Test
    void supportItemsJoinToolsSectionOnce() {
        TestGame.newPanel();
        assertEquals(List.of(DashPanelsExtra.MODULE_KEY.get(), DashPanelsExtra.KEYCARD.get()),
            PanelCreativeTabs.TOOLS_SECTION.getItems().stream().map(item -> item.get().asItem()).toList());
    }
}
