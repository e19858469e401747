// Stand-in for Create's click-to-link block item (the display link's item), written from this mod's callers.
package com.simibubi.create.content.redstone.displayLink;

import com.simibubi.create.api.behaviour.display.DisplayTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * While the player holds one and aims at a block with a display target, the target's bounds are
 * outlined. The outline is worked out again only when the aimed-at position changes.
 */
public class ClickToLinkBlockItem extends BlockItem {
    private static BlockPos lastShownPos;
    private static AABB lastShownBounds;

    public ClickToLinkBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    public static void clientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null
                || !(minecraft.player.getMainHandItem().getItem() instanceof ClickToLinkBlockItem)
                || !(minecraft.hitResult instanceof BlockHitResult hit) || hit.getType() == HitResult.Type.MISS) {
            lastShownPos = null;
            lastShownBounds = null;
            return;
        }
        BlockPos pos = hit.getBlockPos();
        if (pos.equals(lastShownPos)) {
            return;
        }
        DisplayTarget target = DisplayTarget.get(minecraft.level, pos);
        lastShownPos = target == null ? null : pos;
        lastShownBounds = target == null ? null : target.getMultiblockBounds(minecraft.level, pos);
    }

    /** The box outlined now; null when none is shown. */
    public static AABB shownOutline() {
        return lastShownBounds;
    }
}
