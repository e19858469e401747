// Stand-in for Create's mod entry point (@Mod "create"), written from this mod's callers.
package com.simibubi.create;

import com.simibubi.create.content.redstone.displayLink.ClickToLinkBlockItem;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkBlock;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkBlockEntity;
import com.simibubi.create.content.redstone.link.controller.LinkedControllerItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the Create blocks and items this mod names, and the display link. */
@Mod("create")
public final class CreateStandIn {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "create");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "create");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("create");

    public static final DeferredHolder<Block, DisplayLinkBlock> DISPLAY_LINK =
            BLOCKS.register("display_link", () -> new DisplayLinkBlock(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DisplayLinkBlockEntity>> DISPLAY_LINK_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("display_link",
                    () -> BlockEntityType.Builder.of(DisplayLinkBlockEntity::new, DISPLAY_LINK.get()).build(null));

    public static final DeferredItem<ClickToLinkBlockItem> DISPLAY_LINK_ITEM =
            ITEMS.register("display_link", () -> new ClickToLinkBlockItem(DISPLAY_LINK.get(), new Item.Properties()));
    /**
     * Plain items with no block, unlike Create, where each of these three places as a block.
     */
    public static final DeferredItem<Item> DISPLAY_BOARD = ITEMS.registerSimpleItem("display_board");
    public static final DeferredItem<Item> NIXIE_TUBE = ITEMS.registerSimpleItem("nixie_tube");
    public static final DeferredItem<Item> CLIPBOARD = ITEMS.registerSimpleItem("clipboard");
    public static final DeferredItem<LinkedControllerItem> LINKED_CONTROLLER =
            ITEMS.register("linked_controller", () -> new LinkedControllerItem(new Item.Properties().stacksTo(1)));

    public CreateStandIn(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        ITEMS.register(modEventBus);
    }
}
