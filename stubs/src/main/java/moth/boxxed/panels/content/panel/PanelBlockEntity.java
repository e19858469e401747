// Stand-in for the base panels mod's content.panel.PanelBlockEntity, written from this mod's callers.
package moth.boxxed.panels.content.panel;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector2i;

/** The base of the base mod's panels (normal, wall, ceiling): 16 columns by 12 rows of content. */
public abstract class PanelBlockEntity extends AbstractPanelBlockEntity {
    protected PanelBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public Vector2i getContentArea() {
        return new Vector2i(16, 12);
    }
}
