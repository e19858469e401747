// Stand-in for Glaiden's radio RadioFrequencyManager, written from this mod's callers (reached by reflection):
// keeps the receivers, transmitters and moving receivers in maps, and tells each receiver whether a
// transmitter is on its frequency.
package radiocraft.radio;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class RadioFrequencyManager {
    private static final RadioFrequencyManager INSTANCE = new RadioFrequencyManager();

    private final Map<BlockPos, ReceiverInfo> receivers = new HashMap<>();
    private final Map<BlockPos, TransmitterInfo> transmitters = new HashMap<>();
    private final Map<Long, MovingReceiver> movingReceivers = new HashMap<>();

    public static RadioFrequencyManager get() {
        return INSTANCE;
    }

    public synchronized void putMovingReceiver(long id, BlockPos pos, float frequency, boolean powered, float volume, boolean highQuality) {
        movingReceivers.put(id, new MovingReceiver(pos.immutable(), frequency, powered, volume, highQuality));
    }

    public synchronized void removeMovingReceiver(long id) {
        movingReceivers.remove(id);
    }

    public synchronized MovingReceiver getMovingReceiver(long id) {
        return movingReceivers.get(id);
    }

    public synchronized void registerReceiver(BlockPos pos, Level level, float frequency) {
        receivers.put(pos.immutable(), new ReceiverInfo(pos.immutable(), level, frequency));
    }

    public synchronized void updateReceiverFrequency(BlockPos pos, float frequency) {
        ReceiverInfo receiver = receivers.get(pos);
        if (receiver != null) {
            receiver.frequency = frequency;
        }
    }

    public synchronized void unregisterReceiver(BlockPos pos) {
        receivers.remove(pos);
    }

    public synchronized ReceiverInfo getReceiver(BlockPos pos) {
        return receivers.get(pos);
    }

    public synchronized void registerTransmitter(BlockPos pos, Level level, float frequency, String url, long startTime) {
        transmitters.put(pos.immutable(), new TransmitterInfo(pos.immutable(), level, frequency, url, startTime));
    }

    public synchronized void updateTransmitterFrequency(BlockPos pos, float frequency) {
        TransmitterInfo transmitter = transmitters.get(pos);
        if (transmitter != null) {
            transmitter.frequency = frequency;
        }
    }

    public synchronized void unregisterTransmitter(BlockPos pos) {
        transmitters.remove(pos);
    }

    public synchronized TransmitterInfo getTransmitter(BlockPos pos) {
        return transmitters.get(pos);
    }

    /** A receiver is receiving when a transmitter in its level sends on its frequency (to 0.05 MHz). */
    public synchronized void forceUpdateAll() {
        for (ReceiverInfo receiver : receivers.values()) {
            receiver.wasReceiving = transmitters.values().stream().anyMatch(
                    transmitter -> transmitter.level == receiver.level
                            && Math.abs(transmitter.frequency - receiver.frequency) < 0.05F);
        }
    }

    public static class ReceiverInfo {
        public final BlockPos pos;
        public final Level level;
        public float frequency;
        public boolean wasReceiving;

        public ReceiverInfo(BlockPos pos, Level level, float frequency) {
            this.pos = pos;
            this.level = level;
            this.frequency = frequency;
        }
    }

    public static class TransmitterInfo {
        public final BlockPos pos;
        public final Level level;
        public float frequency;
        public final String url;
        public final long startTime;

        public TransmitterInfo(BlockPos pos, Level level, float frequency, String url, long startTime) {
            this.pos = pos;
            this.level = level;
            this.frequency = frequency;
            this.url = url;
            this.startTime = startTime;
        }
    }

    /** A receiver that moves (its sound follows pos), known by id. */
    public record MovingReceiver(BlockPos pos, float frequency, boolean powered, float volume, boolean highQuality) {
    }
}
