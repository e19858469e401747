/*
 * Plays a radio mod's cassette audio as a moving sound anchored at a block position on the server,
 * using reflection so this class still works when that mod is absent. play builds a moving-radio
 * play payload at the position returned by soundCenter and broadcasts it to every player. It
 * records per-position state in parallel maps keyed by dimension and packed position, then sends a
 * ConfigureMovingAudioPacket so clients can set repeat and an end callback through
 * configureMovingPlayerClient. Callers keep playback alive by calling touch or setVolume, and
 * onServerTick stops any key that has not been refreshed for more than 40 ticks. When a client
 * reports a finished track, onMovingTrackEnded runs the stored callback once, but only for
 * playback that does not repeat.
 */
package com.rensadex.dashpanelsextra.compat;

import com.rensadex.dashpanelsextra.network.ConfigureMovingAudioPacket;
import com.rensadex.dashpanelsextra.network.MovingAudioEndedPacket;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class GlaidensDynamicCompat {
    private static final String MOD_ID = "glaidens_radio_mod";
    private static final float DISTANCE_MULTIPLIER = 1.75F;
    /**
     * Ticks an entry may go without a touch before onServerTick stops it; a key last touched at
     * tick 100 survives through tick 140 and is stopped at tick 141.
     */
    private static final int STALE_TICKS = 40;

    /**
     * Set on the first ensureLookedUp call, so the reflective lookup runs at most once even when
     * it fails.
     */
    private static boolean lookedUp;

    private static Class<?> cassetteItemClass;
    private static Method cassetteGetUrlMethod;

    private static Constructor<?> radioPlayConstructor;
    private static Constructor<?> radioVolumeConstructor;
    private static Constructor<?> boomboxRepeatConstructor;
    private static Constructor<?> dynamicInitConstructor;
    private static Constructor<?> movingRadioPlayConstructor;
    private static Constructor<?> movingRadioPosConstructor;
    private static Constructor<?> movingRadioStopConstructor;

    /**
     * These maps all share keys from key(); touch fills level, positions and last tick, while URL,
     * start time, volume and repeat are written only when a non-empty URL is passed. The private
     * stop clears every map for a key together.
     */
    private static final Map<String, ServerLevel> ACTIVE_LEVELS = new HashMap<>();
    private static final Map<String, BlockPos> ACTIVE_SOURCE_POSITIONS = new HashMap<>();
    private static final Map<String, BlockPos> ACTIVE_SOUND_POSITIONS = new HashMap<>();
    private static final Map<String, Integer> ACTIVE_LAST_TICKS = new HashMap<>();
    private static final Map<String, String> ACTIVE_URLS = new HashMap<>();
    private static final Map<String, Long> ACTIVE_START_TIMES = new HashMap<>();
    private static final Map<String, Integer> ACTIVE_VOLUMES = new HashMap<>();
    private static final Map<String, Boolean> ACTIVE_REPEATS = new HashMap<>();
    private static final Map<String, Runnable> ACTIVE_END_CALLBACKS = new HashMap<>();
    private GlaidensDynamicCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    public static boolean isCassette(ItemStack stack) {
        // The order of these checks matters: empty stacks and an absent mod return false before
        // any reflection, so cassetteItemClass is only read after ensureLookedUp has succeeded.
        return !stack.isEmpty() && isLoaded() && ensureLookedUp() && cassetteItemClass.isInstance(stack.getItem());
    }

    public static String getCassetteUrl(ItemStack stack) {
        // Non-cassettes, reflection failures and non-String results all yield an empty string,
        // which play rejects.
        if (!isCassette(stack)) {
            return "";
        }
        try {
            // getUrl is invoked statically, hence the null receiver.
            Object url = cassetteGetUrlMethod.invoke(null, stack);
            return url instanceof String string ? string : "";
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return "";
        }
    }

    public static boolean play(Level level, BlockPos pos, String url, long startTime, int volumePercent, boolean repeat) {
        return play(level, pos, url, startTime, volumePercent, repeat, null);
    }

    /**
     * Returns false on the client, for an empty URL, when reflection is unavailable, or when
     * building or sending the payload throws; in the last case no state is recorded if the throw
     * happens before touch.
     */
    public static boolean play(Level level, BlockPos pos, String url, long startTime, int volumePercent, boolean repeat, Runnable endCallback) {
        if (level.isClientSide || !(level instanceof ServerLevel serverLevel) || url.isEmpty() || !ensureLookedUp()) {
            return false;
        }

        // Clamps to 0..100 and scales to 0..1, so 150 becomes 1.0 and 40 becomes 0.4; touch still
        // stores the unclamped percent.
        float volume = Mth.clamp(volumePercent, 0, 100) / 100.0F;
        try {
            String key = key(serverLevel, pos);
            // The id comes from dimension and position alone, so stop, setVolume and touch can
            // recompute it when no id is stored.
            long id = movingId(serverLevel, pos);
            Vec3 soundPos = soundCenter(serverLevel, pos);
            // The trailing false and two empty strings fill the last boolean and String parameters
            // of the constructor signature resolved in ensureLookedUp.
            send(serverLevel, BlockPos.containing(soundPos), movingRadioPlayConstructor.newInstance(id, soundPos.x, soundPos.y, soundPos.z,
                    url, startTime, volume, false, "", ""));
            touch(serverLevel, pos, BlockPos.containing(soundPos), url, startTime, volumePercent, repeat);
            ACTIVE_MOVING_IDS.put(key, id);
            // A null callback also clears one left by earlier playback at this key, so an old
            // callback cannot fire for the new track.
            if (endCallback != null) {
                ACTIVE_END_CALLBACKS.put(key, endCallback);
            } else {
                ACTIVE_END_CALLBACKS.remove(key);
            }
            // Every player receives this; on the client, configureMovingPlayerClient applies it to
            // the moving player with the same id and does nothing if that player is not found.
            PacketDistributor.sendToAllPlayers(new ConfigureMovingAudioPacket(id, startTime, repeat));
            return true;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Resends the full play payload with the stored URL and start time, so only the volume
     * changes. With nothing stored, it just records the volume and refreshes the position.
     */
    public static void setVolume(Level level, BlockPos pos, int volumePercent) {
        if (level.isClientSide || !(level instanceof ServerLevel serverLevel) || !ensureLookedUp()) {
            return;
        }

        float volume = Mth.clamp(volumePercent, 0, 100) / 100.0F;
        try {
            String key = key(serverLevel, pos);
            String url = ACTIVE_URLS.getOrDefault(key, "");
            Long startTime = ACTIVE_START_TIMES.get(key);
            if (!url.isEmpty() && startTime != null) {
                long id = ACTIVE_MOVING_IDS.getOrDefault(key, movingId(serverLevel, pos));
                Vec3 soundPos = soundCenter(serverLevel, pos);
                send(serverLevel, BlockPos.containing(soundPos), movingRadioPlayConstructor.newInstance(id, soundPos.x, soundPos.y, soundPos.z,
                        url, startTime, volume, false, "", ""));
            }
            ACTIVE_VOLUMES.put(key, volumePercent);
            // This also broadcasts the current sound position and resets the stale timer.
            touch(serverLevel, pos);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    public static void stop(Level level, BlockPos pos) {
        if (level.isClientSide || !(level instanceof ServerLevel serverLevel) || !ensureLookedUp()) {
            return;
        }
        stop(serverLevel, pos);
    }

    /**
     * Callers must call this at least every STALE_TICKS ticks while audio should continue, or
     * onServerTick stops it.
     */
    public static void touch(Level level, BlockPos pos) {
        if (level.isClientSide || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        touch(serverLevel, pos);
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE_LAST_TICKS.isEmpty() || !ensureLookedUp()) {
            return;
        }

        int now = event.getServer().getTickCount();
        List<String> staleKeys = new ArrayList<>();
        // Keys are collected first and stopped afterwards because stop removes entries from
        // ACTIVE_LAST_TICKS, and removing during this iteration would throw
        // ConcurrentModificationException.
        for (Map.Entry<String, Integer> entry : ACTIVE_LAST_TICKS.entrySet()) {
            if (now - entry.getValue() <= STALE_TICKS) {
                continue;
            }
            staleKeys.add(entry.getKey());
        }

        for (String key : staleKeys) {
            ServerLevel level = ACTIVE_LEVELS.get(key);
            BlockPos pos = ACTIVE_SOURCE_POSITIONS.get(key);
            if (level != null && pos != null) {
                stop(level, pos);
            }
        }
    }

    /**
     * Sends the stop payload, then drops the key from every map, including the end callback, so a
     * stopped track's callback does not run. If building or sending throws, the maps stay as they
     * were, and onServerTick finds the key stale again on the next tick.
     */
    private static void stop(ServerLevel level, BlockPos pos) {
        try {
            String key = key(level, pos);
            long id = ACTIVE_MOVING_IDS.getOrDefault(key, movingId(level, pos));
            send(level, pos, movingRadioStopConstructor.newInstance(id));
            ACTIVE_LAST_TICKS.remove(key);
            ACTIVE_LEVELS.remove(key);
            ACTIVE_SOURCE_POSITIONS.remove(key);
            ACTIVE_SOUND_POSITIONS.remove(key);
            ACTIVE_URLS.remove(key);
            ACTIVE_START_TIMES.remove(key);
            ACTIVE_VOLUMES.remove(key);
            ACTIVE_REPEATS.remove(key);
            ACTIVE_MOVING_IDS.remove(key);
            ACTIVE_END_CALLBACKS.remove(key);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    /**
     * Recomputes and broadcasts the sound position, then passes the stored playback values back
     * into the full touch. A failed position send is ignored, so the timestamp still refreshes.
     */
    private static void touch(ServerLevel level, BlockPos pos) {
        String key = key(level, pos);
        Vec3 currentSoundPos = soundCenter(level, pos);
        long id = ACTIVE_MOVING_IDS.getOrDefault(key, movingId(level, pos));
        try {
            send(level, BlockPos.containing(currentSoundPos), movingRadioPosConstructor.newInstance(id, currentSoundPos.x, currentSoundPos.y, currentSoundPos.z));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        // When no URL is stored, the empty default makes the inner touch skip the playback fields,
        // so an idle key only gets level, positions and tick recorded.
        touch(level, pos, BlockPos.containing(currentSoundPos), ACTIVE_URLS.getOrDefault(key, ""),
                ACTIVE_START_TIMES.getOrDefault(key, 0L), ACTIVE_VOLUMES.getOrDefault(key, 100), ACTIVE_REPEATS.getOrDefault(key, false));
    }

    private static void touch(ServerLevel level, BlockPos sourcePos, BlockPos soundPos, String url, long startTime, int volumePercent, boolean repeat) {
        String key = key(level, sourcePos);
        ACTIVE_LEVELS.put(key, level);
        // immutable() keeps a caller's mutable position from changing the stored values later.
        ACTIVE_SOURCE_POSITIONS.put(key, sourcePos.immutable());
        ACTIVE_SOUND_POSITIONS.put(key, soundPos.immutable());
        ACTIVE_LAST_TICKS.put(key, level.getServer().getTickCount());
        if (!url.isEmpty()) {
            ACTIVE_URLS.put(key, url);
            ACTIVE_START_TIMES.put(key, startTime);
            ACTIVE_VOLUMES.put(key, volumePercent);
            ACTIVE_REPEATS.put(key, repeat);
        }
    }

    /**
     * The key is the dimension id, "@", then the packed position, such as "minecraft:overworld@"
     * followed by the asLong value.
     */
    private static String key(ServerLevel level, BlockPos pos) {
        return level.dimension().location() + "@" + pos.asLong();
    }

    private static final Map<String, Long> ACTIVE_MOVING_IDS = new HashMap<>();

    /**
     * A linear scan that must match both id and start time, so an end report from an earlier track
     * at the same position is ignored. Repeating playback never fires. Removing the callback
     * before it runs means each one runs at most once.
     */
    public static void onMovingTrackEnded(long id, long reportedStartTime) {
        String matched = null;
        for (Map.Entry<String, Long> entry : ACTIVE_MOVING_IDS.entrySet()) {
            if (entry.getValue() == id && ACTIVE_START_TIMES.getOrDefault(entry.getKey(), 0L) == reportedStartTime) {
                matched = entry.getKey();
                break;
            }
        }
        if (matched == null) {
            return;
        }
        if (ACTIVE_REPEATS.getOrDefault(matched, false)) {
            return;
        }
        Runnable callback = ACTIVE_END_CALLBACKS.remove(matched);
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Runs on the client and reaches the radio mod's static movingPlayers map by reflection.
     * Without repeat, it installs a callback that sends the id and start time back for
     * onMovingTrackEnded to match; with repeat, it clears the callback. LinkageError is caught
     * too, since the classes may not load.
     */
    public static void configureMovingPlayerClient(long id, long startTime, boolean repeat) {
        if (!isLoaded()) {
            return;
        }
        try {
            Class<?> manager = Class.forName("radiocraft.audio.RadioAudioManager");
            Field field = manager.getDeclaredField("movingPlayers");
            field.setAccessible(true);
            Object value = field.get(null);
            if (!(value instanceof Map<?, ?> players)) {
                return;
            }
            // The long id is boxed to Long for the map lookup.
            Object player = players.get(id);
            if (player == null) {
                return;
            }
            Method setRepeat = player.getClass().getMethod("setRepeat", boolean.class);
            Method setEnd = player.getClass().getMethod("setOnTrackEndCallback", Runnable.class);
            setRepeat.invoke(player, repeat);
            setEnd.invoke(player, repeat ? null
                    : (Runnable) () -> PacketDistributor.sendToServer(new MovingAudioEndedPacket(id, startTime)));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
        }
    }

    /**
     * Applies FNV-1a over the dimension's hashCode, the packed position and a fixed constant; the
     * same level and position always give the same id.
     */
    private static long movingId(ServerLevel level, BlockPos pos) {
        ResourceLocation dimension = level.dimension().location();
        long hash = 0xcbf29ce484222325L;
        hash = fnv(hash, dimension.hashCode());
        hash = fnv(hash, pos.asLong());
        hash = fnv(hash, 0x64796E61L);
        return hash;
    }

    // FNV-1a mixing step
    private static long fnv(long hash, long value) {
        hash ^= value;
        return hash * 0x100000001b3L;
    }

    /**
     * Centers on the block, so (10, 64, -3) becomes (10.5, 64.5, -2.5), then passes the point to
     * projectOutOfSubLevel.
     */
    private static Vec3 soundCenter(ServerLevel level, BlockPos pos) {
        Vec3 source = new Vec3(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
        return GlaidensAudioPositionCompat.projectOutOfSubLevel(level, source);
    }

    private static void send(ServerLevel level, BlockPos pos, Object payload) {
        // The cast is checked at runtime; a ClassCastException is a RuntimeException and is caught
        // by each caller.
        PacketDistributor.sendToAllPlayers((CustomPacketPayload) payload);
    }

    /**
     * Later calls report success only if the cassette class, getUrl, and the moving play, position
     * and stop constructors are all present. Any failure during the first lookup nulls every
     * field, so partial success counts as failure.
     */
    private static boolean ensureLookedUp() {
        if (lookedUp) {
            return cassetteItemClass != null
                    && cassetteGetUrlMethod != null
                    && movingRadioPlayConstructor != null
                    && movingRadioPosConstructor != null
                    && movingRadioStopConstructor != null;
        }

        lookedUp = true;
        try {
            cassetteItemClass = Class.forName("radiocraft.item.CassetteItem");
            cassetteGetUrlMethod = cassetteItemClass.getMethod("getUrl", ItemStack.class);

            Class<?> networkClass = Class.forName("radiocraft.network.RadioNetwork");
            radioPlayConstructor = Class.forName(networkClass.getName() + "$S2CRadioPlay")
                    .getConstructor(BlockPos.class, String.class, long.class);
            radioVolumeConstructor = Class.forName(networkClass.getName() + "$S2CRadioVolume")
                    .getConstructor(BlockPos.class, float.class);
            boomboxRepeatConstructor = Class.forName(networkClass.getName() + "$S2CBoomboxRepeat")
                    .getConstructor(boolean.class, BlockPos.class, int.class, boolean.class);
            dynamicInitConstructor = Class.forName(networkClass.getName() + "$S2CDynamicInit")
                    .getConstructor(BlockPos.class, float.class, boolean.class, long.class);
            movingRadioPlayConstructor = Class.forName(networkClass.getName() + "$S2CMovingRadioPlay")
                    .getConstructor(long.class, double.class, double.class, double.class, String.class, long.class, float.class, boolean.class, String.class, String.class);
            movingRadioPosConstructor = Class.forName(networkClass.getName() + "$S2CMovingRadioPos")
                    .getConstructor(long.class, double.class, double.class, double.class);
            movingRadioStopConstructor = Class.forName(networkClass.getName() + "$S2CMovingRadioStop")
                    .getConstructor(long.class);
            return true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            cassetteItemClass = null;
            cassetteGetUrlMethod = null;
            radioPlayConstructor = null;
            radioVolumeConstructor = null;
            boomboxRepeatConstructor = null;
            dynamicInitConstructor = null;
            movingRadioPlayConstructor = null;
            movingRadioPosConstructor = null;
            movingRadioStopConstructor = null;
            return false;
        }
    }
}
