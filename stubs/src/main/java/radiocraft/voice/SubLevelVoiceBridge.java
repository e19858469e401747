// Stand-in for Glaiden's radio SubLevelVoiceBridge, written from this mod's callers (reached by reflection): the
// world position each receiver's sound comes from, by the receiver's block position.
package radiocraft.voice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class SubLevelVoiceBridge {
    private static final Map<BlockPos, Vec3> POSITIONS = new ConcurrentHashMap<>();

    private SubLevelVoiceBridge() {
    }

    public static void put(BlockPos pos, double x, double y, double z) {
        POSITIONS.put(pos.immutable(), new Vec3(x, y, z));
    }

    public static void remove(BlockPos pos) {
        POSITIONS.remove(pos);
    }

    public static Vec3 get(BlockPos pos) {
        return POSITIONS.get(pos);
    }
}
