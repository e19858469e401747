// Stand-in for the base panels mod's WallPanelBlockEntity, written from this mod's callers.
package moth.boxxed.panels.content.panel.wall;

import moth.boxxed.panels.content.panel.PanelBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A wall panel's block entity. The stand-in registers no wall panel block; the mod only tests for this class. */
public class WallPanelBlockEntity extends PanelBlockEntity {
    public WallPanelBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
