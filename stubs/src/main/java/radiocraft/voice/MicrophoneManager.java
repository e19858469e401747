// Stand-in for Glaiden's radio MicrophoneManager, written from this mod's callers (reached by reflection): the
// registered microphones by dimension and position, each with the transmitter it feeds and its capture radius.
package radiocraft.voice;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class MicrophoneManager {
    private static final Map<String, Microphone> MICROPHONES = new HashMap<>();

    private MicrophoneManager() {
    }

    public static synchronized void register(String dimension, BlockPos micPos, BlockPos transmitterPos, Level level, int radius) {
        MICROPHONES.put(key(dimension, micPos), new Microphone(micPos.immutable(), transmitterPos.immutable(), level, radius));
    }

    public static synchronized void unregister(String dimension, BlockPos micPos) {
        MICROPHONES.remove(key(dimension, micPos));
    }

    public static synchronized Microphone get(String dimension, BlockPos micPos) {
        return MICROPHONES.get(key(dimension, micPos));
    }

    private static String key(String dimension, BlockPos pos) {
        return dimension + "@" + pos.asLong();
    }

    public record Microphone(BlockPos pos, BlockPos transmitterPos, Level level, int radius) {
    }
}
