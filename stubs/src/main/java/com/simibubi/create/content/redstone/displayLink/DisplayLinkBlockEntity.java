// Stand-in for Create's display link block entity, written from this mod's callers.
package com.simibubi.create.content.redstone.displayLink;

import java.util.List;

import com.simibubi.create.CreateStandIn;
import com.simibubi.create.api.behaviour.display.DisplayTarget;
import com.simibubi.create.content.redstone.displayLink.target.DisplayBoardTarget;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A display link: it points at a target block (kept as an offset from itself) and writes lines
 * of text there, starting at targetLine.
 */
public class DisplayLinkBlockEntity extends BlockEntity {
    public int targetLine;
    private BlockPos targetOffset = BlockPos.ZERO;

    public DisplayLinkBlockEntity(BlockPos pos, BlockState state) {
        super(CreateStandIn.DISPLAY_LINK_BLOCK_ENTITY.get(), pos, state);
    }

    public BlockPos getTargetPosition() {
        return worldPosition.offset(targetOffset);
    }

    public void setTargetPosition(BlockPos target) {
        targetOffset = target.subtract(worldPosition);
        setChanged();
    }

    /**
     * Writes the lines to the target bound to the block at the target position. A board target
     * is given them as flap text too (one section per line); it keeps each line where it shows it.
     */
    public void send(List<MutableComponent> lines) {
        if (level == null) {
            return;
        }
        DisplayTarget target = DisplayTarget.get(level, getTargetPosition());
        if (target == null) {
            return;
        }
        DisplayLinkContext context = new DisplayLinkContext(level, this);
        if (target instanceof DisplayBoardTarget board) {
            board.acceptFlapText(targetLine, lines.stream().map(List::of).toList(), context);
        }
        target.acceptText(targetLine, lines, context);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("TargetOffset", NbtUtils.writeBlockPos(targetOffset));
        tag.putInt("TargetLine", targetLine);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        targetOffset = NbtUtils.readBlockPos(tag, "TargetOffset").orElse(BlockPos.ZERO);
        targetLine = tag.getInt("TargetLine");
    }
}
