// Stand-in for Drive By Wire's hub link on items, written from this mod's callers.
package edn.stratodonut.drivebywire.util;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * An item linked to a wire hub keeps the hub's position in its custom data under HubPos.
 */
public final class HubItem {
    private HubItem() {
    }

    public static Optional<BlockPos> getHubPos(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? Optional.empty() : NbtUtils.readBlockPos(data.copyTag(), "HubPos");
    }
}
