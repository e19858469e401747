// Stand-in for Glaiden's radio RadioAudioManager (client side), written from this mod's callers: the moving
// players by id, kept as the server's moving-radio payloads say (no sound is played here).
package radiocraft.audio;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.phys.Vec3;

import radiocraft.network.RadioNetwork;

public final class RadioAudioManager {
    public static final Map<Long, MovingPlayer> movingPlayers = new ConcurrentHashMap<>();

    private RadioAudioManager() {
    }

    /** A new track starts a new player; the same track again (e.g. at a new volume) keeps the player. */
    public static void play(RadioNetwork.S2CMovingRadioPlay payload) {
        MovingPlayer player = movingPlayers.get(payload.id());
        if (player == null || !player.url.equals(payload.url()) || player.startTime != payload.startTime()) {
            player = new MovingPlayer(payload.url(), payload.startTime());
            movingPlayers.put(payload.id(), player);
        }
        player.volume = payload.volume();
        player.position = new Vec3(payload.x(), payload.y(), payload.z());
    }

    public static void move(long id, double x, double y, double z) {
        MovingPlayer player = movingPlayers.get(id);
        if (player != null) {
            player.position = new Vec3(x, y, z);
        }
    }

    public static void stop(long id) {
        movingPlayers.remove(id);
    }

    public static class MovingPlayer {
        private final String url;
        private final long startTime;
        private float volume;
        private Vec3 position;
        private boolean repeat;
        private Runnable onTrackEnd;

        MovingPlayer(String url, long startTime) {
            this.url = url;
            this.startTime = startTime;
        }

        public void setRepeat(boolean repeat) {
            this.repeat = repeat;
        }

        public void setOnTrackEndCallback(Runnable onTrackEnd) {
            this.onTrackEnd = onTrackEnd;
        }

        /** The track reached its end: a repeating player starts over, any other runs its end callback. */
        public void trackEnded() {
            if (!repeat && onTrackEnd != null) {
                onTrackEnd.run();
            }
        }

        @Override
        public String toString() {
            return "MovingPlayer[url=" + url + ", startTime=" + startTime + ", volume=" + volume + ", position="
                    + position + ", repeat=" + repeat + "]";
        }
    }
}
