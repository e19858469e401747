// Stand-in for the base panels mod's normal PanelBlock, written from this mod's callers.
package moth.boxxed.panels.content.panel.normal;

import moth.boxxed.panels.api.panel.AbstractPanelBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The control panel block (FACING is AbstractPanelBlock's). */
public class PanelBlock extends AbstractPanelBlock {
    public PanelBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PanelBlockEntity(pos, state);
    }
}
