// Stand-in for Minecraft's DirectionProperty (e.g. a block's facing), for the blocks of the panels stand-in.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    protected DirectionProperty(String name, List<Direction> values) {
        super(name, Direction.class, values);
    }

    public static DirectionProperty create(String name, Direction... values) {
        return new DirectionProperty(name, values.length == 0 ? Arrays.asList(Direction.values()) : Arrays.asList(values));
    }

    @Override
    public String getName(Direction value) {
        return value.getSerializedName();
    }
}
