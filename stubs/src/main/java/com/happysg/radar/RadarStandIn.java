// Stand-in for Create Radar's mod entry point (@Mod "create_radar"), written from this mod's callers.
package com.happysg.radar;

import com.happysg.radar.block.behavior.networks.NetworkFiltererBlock;
import com.happysg.radar.block.behavior.networks.NetworkFiltererBlockEntity;
import com.happysg.radar.block.datalink.DataLinkBlock;
import com.happysg.radar.block.datalink.DataLinkBlockEntity;
import com.happysg.radar.block.monitor.MonitorBlock;
import com.happysg.radar.block.monitor.MonitorBlockEntity;
import com.happysg.radar.block.monitor.MonitorRenderer;
import com.happysg.radar.block.monitor.MonitorSelectionPacket;
import com.happysg.radar.block.radar.RadarBlock;
import com.happysg.radar.block.radar.RadarBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the radar, the network filterer, the data link (block and item) and the monitor with
 * its renderer, and the monitor's selection packet.
 */
@Mod("create_radar")
public final class RadarStandIn {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "create_radar");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "create_radar");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("create_radar");

    public static final DeferredHolder<Block, RadarBlock> RADAR =
            BLOCKS.register("radar", () -> new RadarBlock(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<Block, NetworkFiltererBlock> NETWORK_FILTERER =
            BLOCKS.register("network_filterer", () -> new NetworkFiltererBlock(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<Block, DataLinkBlock> DATA_LINK =
            BLOCKS.register("data_link", () -> new DataLinkBlock(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<Block, MonitorBlock> MONITOR =
            BLOCKS.register("monitor", () -> new MonitorBlock(BlockBehaviour.Properties.of()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadarBlockEntity>> RADAR_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("radar",
                    () -> BlockEntityType.Builder.of(RadarBlockEntity::new, RADAR.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NetworkFiltererBlockEntity>> NETWORK_FILTERER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("network_filterer",
                    () -> BlockEntityType.Builder.of(NetworkFiltererBlockEntity::new, NETWORK_FILTERER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DataLinkBlockEntity>> DATA_LINK_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("data_link",
                    () -> BlockEntityType.Builder.of(DataLinkBlockEntity::new, DATA_LINK.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MonitorBlockEntity>> MONITOR_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("monitor",
                    () -> BlockEntityType.Builder.of(MonitorBlockEntity::new, MONITOR.get()).build(null));

    /**
     * Only the data link gets a block item here, so no monitor can be placed from an item, unlike
     * in Create Radar.
     */
    public static final DeferredItem<BlockItem> DATA_LINK_ITEM =
            ITEMS.register("data_link", () -> new BlockItem(DATA_LINK.get(), new Item.Properties()));

    public RadarStandIn(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        ITEMS.register(modEventBus);
        modEventBus.addListener(RadarStandIn::registerPayloadHandlers);
        modEventBus.addListener(RadarStandIn::commonSetup);
    }

    private static void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
        event.registrar("create_radar").playToServer(MonitorSelectionPacket.TYPE, MonitorSelectionPacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context));
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            event.enqueueWork(() -> BlockEntityRenderers.register(MONITOR_BLOCK_ENTITY.get(), MonitorRenderer::new));
        }
    }
}
