// Stand-in for Glaiden's radio CassetteItem, written from this mod's callers (reached by reflection): the track
// url a cassette carries is the "url" string of its custom data.
package radiocraft.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class CassetteItem extends Item {
    public CassetteItem(Properties properties) {
        super(properties);
    }

    public static String getUrl(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? "" : data.copyTag().getString("url");
    }
}
