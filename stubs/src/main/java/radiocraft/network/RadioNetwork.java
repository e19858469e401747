// Stand-in for Glaiden's radio RadioNetwork, written from this mod's callers (its nested payloads are built by
// reflection). The moving-radio payloads go to clients, where RadioAudioManager keeps their players.
package radiocraft.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import radiocraft.audio.RadioAudioManager;

public final class RadioNetwork {
    private RadioNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(S2CMovingRadioPlay.TYPE, S2CMovingRadioPlay.STREAM_CODEC,
                (payload, context) -> RadioAudioManager.play(payload));
        registrar.playToClient(S2CMovingRadioPos.TYPE, S2CMovingRadioPos.STREAM_CODEC,
                (payload, context) -> RadioAudioManager.move(payload.id(), payload.x(), payload.y(), payload.z()));
        registrar.playToClient(S2CMovingRadioStop.TYPE, S2CMovingRadioStop.STREAM_CODEC,
                (payload, context) -> RadioAudioManager.stop(payload.id()));
    }

    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> payloadType(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("glaidens_radio_mod", path));
    }

    private static void writeDouble(RegistryFriendlyByteBuf buf, double value) {
        buf.writeLong(Double.doubleToRawLongBits(value));
    }

    private static double readDouble(RegistryFriendlyByteBuf buf) {
        return Double.longBitsToDouble(buf.readLong());
    }

    public record S2CRadioPlay(BlockPos pos, String url, long startTime) {
    }

    public record S2CRadioVolume(BlockPos pos, float volume) {
    }

    public record S2CBoomboxRepeat(boolean repeat, BlockPos pos, int entityId, boolean handheld) {
    }

    public record S2CDynamicInit(BlockPos pos, float frequency, boolean powered, long startTime) {
    }

    public record S2CMovingRadioPlay(long id, double x, double y, double z, String url, long startTime, float volume,
                                     boolean highQuality, String title, String author) implements CustomPacketPayload {
        public static final Type<S2CMovingRadioPlay> TYPE = payloadType("moving_radio_play");
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CMovingRadioPlay> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeLong(p.id);
                    writeDouble(buf, p.x);
                    writeDouble(buf, p.y);
                    writeDouble(buf, p.z);
                    buf.writeUtf(p.url);
                    buf.writeLong(p.startTime);
                    buf.writeVarInt(Float.floatToRawIntBits(p.volume));
                    buf.writeBoolean(p.highQuality);
                    buf.writeUtf(p.title);
                    buf.writeUtf(p.author);
                },
                buf -> new S2CMovingRadioPlay(buf.readLong(), readDouble(buf), readDouble(buf), readDouble(buf), buf.readUtf(),
                        buf.readLong(), Float.intBitsToFloat(buf.readVarInt()), buf.readBoolean(), buf.readUtf(), buf.readUtf()));

        @Override
        public Type<S2CMovingRadioPlay> type() {
            return TYPE;
        }
    }

    public record S2CMovingRadioPos(long id, double x, double y, double z) implements CustomPacketPayload {
        public static final Type<S2CMovingRadioPos> TYPE = payloadType("moving_radio_pos");
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CMovingRadioPos> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeLong(p.id);
                    writeDouble(buf, p.x);
                    writeDouble(buf, p.y);
                    writeDouble(buf, p.z);
                },
                buf -> new S2CMovingRadioPos(buf.readLong(), readDouble(buf), readDouble(buf), readDouble(buf)));

        @Override
        public Type<S2CMovingRadioPos> type() {
            return TYPE;
        }
    }

    public record S2CMovingRadioStop(long id) implements CustomPacketPayload {
        public static final Type<S2CMovingRadioStop> TYPE = payloadType("moving_radio_stop");
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CMovingRadioStop> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> buf.writeLong(p.id), buf -> new S2CMovingRadioStop(buf.readLong()));

        @Override
        public Type<S2CMovingRadioStop> type() {
            return TYPE;
        }
    }
}
