// Stand-in for Vista's PictureTapeItem (a cassette that shows pictures), written from this mod's callers.
package net.mehvahdjukaar.vista.common.picture_tape;

import net.mehvahdjukaar.vista.common.cassette.ITvCassette;
import net.minecraft.world.item.Item;

public class PictureTapeItem extends Item implements ITvCassette {
    public PictureTapeItem(Properties properties) {
        super(properties);
    }
}
