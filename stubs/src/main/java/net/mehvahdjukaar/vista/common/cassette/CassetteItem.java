// Stand-in for Vista's cassette item (a TV cassette that carries a linked feed or a tape), written from this mod's callers.
package net.mehvahdjukaar.vista.common.cassette;

import net.minecraft.world.item.Item;

public class CassetteItem extends Item implements ITvCassette {
    public CassetteItem(Properties properties) {
        super(properties);
    }
}
