// Stand-in for the base panels mod's PanelBlocks, written from this mod's callers.
package moth.boxxed.panels.index;

import moth.boxxed.panels.content.cable.stripped.StrippedCableBlock;
import moth.boxxed.panels.content.panel.normal.PanelBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class PanelBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "dashpanels");

    public static final DeferredHolder<Block, PanelBlock> CONTROL_PANEL =
            BLOCKS.register("control_panel", () -> new PanelBlock(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<Block, StrippedCableBlock> STRIPPED_CABLE =
            BLOCKS.register("stripped_cable", () -> new StrippedCableBlock(BlockBehaviour.Properties.of()));

    private PanelBlocks() {
    }
}
