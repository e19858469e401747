/*
 * Checks what the mod registers at load and how the base mod's creative tab lists its items. Each
 * test first calls TestGame.newPanel to bring the game up. The tests then count entries under the
 * dashpanelsextra namespace and read NeoForge's payload table by reflection. They also inspect the
 * hold interaction list, a baked model and the config screen extension, and walk the dashpanels
 * tab in order.
 */
package com.rensadex.dashpanelsextra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rensadex.dashpanelsextra.compat.create.PanelDisplayBoardTarget;
import com.simibubi.create.api.behaviour.display.DisplayTarget;

import java.util.List;
import java.util.Map;

import moth.boxxed.panels.api.module.interaction.ModuleHoldInteractionManager;
import moth.boxxed.panels.api.registry.ModulesRegistry;
import moth.boxxed.panels.index.PanelBlocks;
import moth.boxxed.panels.index.PanelCreativeTabs;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** What the mod's two @Mod classes register at load, and what DashPanelsExtra adds to the panels creative tab. */
class RegistrationTest {
    // Job 1: the common start, with Create loaded.
    @Test
    void commonStartRegistersSoundsItemsModuleTypesPayloadsAndThePanelDisplayTarget() throws ReflectiveOperationException {
        TestGame.newPanel();
        // These counts pin the number of the mod's sounds, items and module types, so adding or
        // removing any of them changes the expected number.
        assertEquals(3, ours(BuiltInRegistries.SOUND_EVENT));
        assertEquals(53, ours(BuiltInRegistries.ITEM));
        // Module types outnumber the mod's own items because some are placed with items from other
        // mods, such as the two checked next.
        assertEquals(54, ours(ModulesRegistry.MODULE_REGISTRY));
        assertEquals(Items.FLOWER_POT, DashPanelsExtra.FLOWER_POT_MODULE.get().associatedItem);
        assertEquals("create:nixie_tube", BuiltInRegistries.ITEM.getKey(DashPanelsExtra.NIXIE_TUBE_MODULE.get().associatedItem).toString());
        // PAYLOADS is a private static field read by reflection; its keys are matched by their
        // dashpanelsextra: prefix.
        var payloads = NetworkRegistry.class.getDeclaredField("PAYLOADS");
        payloads.setAccessible(true);
        assertEquals(8, ((Map<?, ?>) payloads.get(null)).keySet().stream()
            .filter(key -> key.toString().startsWith("dashpanelsextra:")).count());
        // Create's display target lookup for the control panel block must return the mod's panel
        // target.
        assertInstanceOf(PanelDisplayBoardTarget.class, DisplayTarget.BY_BLOCK.get(PanelBlocks.CONTROL_PANEL.get()));
    }

    // Job 2: the client start.
    @Test
    void clientStartRegistersEveryHoldTheBakedModelsAndTheConfigScreen() {
        TestGame.newPanel();
        // Holds are counted by class name, so any hold class under com.rensadex. counts toward the
        // 17.
        assertEquals(17, ModuleHoldInteractionManager.INTERACTIONS.stream()
            .filter(hold -> hold.getClass().getName().startsWith("com.rensadex.")).count());
        assertTrue(ModuleHoldInteractionManager.INTERACTIONS.containsAll(List.of(DashPanelsExtraClient.HANDLE_SWITCH_HOLD,
            DashPanelsExtraClient.TWEAKED_CONTROLLER_HOLD, DashPanelsExtraClient.RADAR_PANEL_HOLD)));
        // The handle switch frame at 1.0 must already be baked once the client start has run.
        assertTrue(DashPanelsExtraClient.handleSwitchFrame(1.0F).isBaked());
        assertTrue(Launcher.container("dashpanelsextra").getCustomExtension(IConfigScreenFactory.class).isPresent());
    }

    // Job 3.
    @Test
    void panelTabListsSupportItemsOnceThenModuleItemsByName() {
        TestGame.newPanel();
        List<Item> tab = Launcher.creativeTabContents(ResourceLocation.fromNamespaceAndPath("dashpanels", "dashpanels"))
            .stream().map(ItemStack::getItem).toList();
        // The base mod's entries (its tools section, this mod's two support items, last) come first, then this mod's module items.
        assertEquals(tab.indexOf(DashPanelsExtra.MODULE_KEY.get()) + 1, tab.indexOf(DashPanelsExtra.KEYCARD.get()));
        // Everything after the keycard is treated as this mod's module section.
        List<Item> modules = tab.subList(tab.indexOf(DashPanelsExtra.KEYCARD.get()) + 1, tab.size());

        for (int i = 1; i < modules.size(); i++) {
            // Each pair of neighbours is compared case-insensitively by display name, so equal
            // names may sit in either order.
            assertTrue(String.CASE_INSENSITIVE_ORDER.compare(modules.get(i - 1).getDescription().getString(),
                modules.get(i).getDescription().getString()) <= 0, "sorted by name at " + modules.get(i));
        }
        assertTrue(modules.contains(DashPanelsExtra.ATTITUDE_INDICATOR.get()));
        assertFalse(modules.contains(DashPanelsExtra.AIRSPEED_INDICATOR.get()), "legacy gauges stay out of the tab");
        // With Create loaded the display board is placed with Create's own item.
        assertTrue(modules.contains(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "display_board"))));
        assertFalse(modules.contains(DashPanelsExtra.DISPLAY_BOARD_FALLBACK.get()));
        // Checking distinct on the whole tab catches an item listed twice in any section.
        assertEquals(tab.size(), tab.stream().distinct().count(), "no item is listed twice");
    }

    // Job 3.
    @Test
    void supportItemsJoinToolsSectionOnce() {
        TestGame.newPanel();
        // The tools section holds exactly the module key followed by the keycard, with no
        // duplicate.
        assertEquals(List.of(DashPanelsExtra.MODULE_KEY.get(), DashPanelsExtra.KEYCARD.get()),
            PanelCreativeTabs.TOOLS_SECTION.getItems().stream().map(item -> item.get().asItem()).toList());
    }

    /**
     * Counts registry entries whose key namespace is dashpanelsextra.
     */
    private static long ours(Registry<?> registry) {
        return registry.entrySet().stream().filter(entry -> entry.getKey().location().getNamespace().equals("dashpanelsextra")).count();
    }
}
