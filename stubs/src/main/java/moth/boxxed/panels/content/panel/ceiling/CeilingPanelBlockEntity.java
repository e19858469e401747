// Stand-in for the base panels mod's CeilingPanelBlockEntity, written from this mod's callers.
package moth.boxxed.panels.content.panel.ceiling;

import moth.boxxed.panels.content.panel.PanelBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A ceiling panel's block entity. The stand-in registers no ceiling panel block; the mod only tests for this class. */
public class CeilingPanelBlockEntity extends PanelBlockEntity {
    public CeilingPanelBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
