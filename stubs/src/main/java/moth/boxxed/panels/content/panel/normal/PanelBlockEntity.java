// Stand-in for the base panels mod's normal PanelBlockEntity, written from this mod's callers.
package moth.boxxed.panels.content.panel.normal;

import moth.boxxed.panels.index.PanelBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The control panel's block entity. */
public class PanelBlockEntity extends moth.boxxed.panels.content.panel.PanelBlockEntity {
    public PanelBlockEntity(BlockPos pos, BlockState state) {
        super(PanelBlockEntityTypes.CONTROL_PANEL.get(), pos, state);
    }
}
