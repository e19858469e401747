// Stand-in for the base panels mod's block entity types, written from this mod's callers.
package moth.boxxed.panels.index;

import moth.boxxed.panels.content.cable.stripped.StrippedCableBlockEntity;
import moth.boxxed.panels.content.panel.normal.PanelBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class PanelBlockEntityTypes {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "dashpanels");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PanelBlockEntity>> CONTROL_PANEL =
            BLOCK_ENTITY_TYPES.register("control_panel",
                    () -> BlockEntityType.Builder.of(PanelBlockEntity::new, PanelBlocks.CONTROL_PANEL.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StrippedCableBlockEntity>> STRIPPED_CABLE =
            BLOCK_ENTITY_TYPES.register("stripped_cable",
                    () -> BlockEntityType.Builder.of(StrippedCableBlockEntity::new, PanelBlocks.STRIPPED_CABLE.get()).build(null));

    private PanelBlockEntityTypes() {
    }
}
