// Stand-in for the base panels mod's entry point (@Mod "dashpanels"), written from this mod's callers.
package moth.boxxed.panels;

import moth.boxxed.panels.api.module.interaction.ModuleHoldInteractionManager;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.index.PanelBlockEntityTypes;
import moth.boxxed.panels.index.PanelBlocks;
import moth.boxxed.panels.index.PanelCreativeTabs;
import moth.boxxed.panels.index.PanelHoldInteractions;
import moth.boxxed.panels.index.PanelItems;
import moth.boxxed.panels.network.packet.DefaultModuleUpdatePacket;

import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Registers the base mod's blocks, items, block entity types and creative tab, and its packet.
 * Its RightClickBlock listener (HIGHEST, registered before any add-on's) makes the module a
 * player looks at that player's selected module before anything handles the use. Callers
 * construct it before the add-on.
 */
@Mod("dashpanels")
public final class PanelsStandIn {
    public PanelsStandIn(IEventBus modEventBus) {
        PanelBlocks.BLOCKS.register(modEventBus);
        PanelItems.ITEMS.register(modEventBus);
        PanelBlockEntityTypes.BLOCK_ENTITY_TYPES.register(modEventBus);
        PanelCreativeTabs.TABS.register(modEventBus);
        modEventBus.addListener(PanelsStandIn::registerPayloadHandlers);
        modEventBus.addListener(PanelsStandIn::addCreativeTabContents);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PanelsStandIn::selectLookedAtModule);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ModuleHoldInteractionManager.register(PanelHoldInteractions.MOMENTARY_SWITCH);
        }
    }

    private static void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
        event.registrar("dashpanels").playToServer(DefaultModuleUpdatePacket.TYPE, DefaultModuleUpdatePacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context));
    }

    private static void addCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTab() != PanelCreativeTabs.PANEL_TAB.get()) return;
        CreativeModeTab.TabVisibility visibility = CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS;
        event.accept(PanelItems.CONTROL_PANEL.get(), visibility);
        event.accept(PanelItems.STRIPPED_CABLE.get(), visibility);
        event.accept(PanelItems.PAINT_BRUSH.get(), visibility);
        for (var item : PanelCreativeTabs.TOOLS_SECTION.getItems()) event.accept(item.get(), visibility);
    }

    private static void selectLookedAtModule(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().getBlockEntity(event.getPos()) instanceof AbstractPanelBlockEntity panel) {
            panel.updateSelection(event.getEntity());
        }
    }
}
