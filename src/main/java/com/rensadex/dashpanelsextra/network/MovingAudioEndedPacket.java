/*
 * A client-to-server notice that a moving audio track, identified by an id and a start time, has
 * ended. handle forwards both values to the compat layer. The codec writes and reads the two longs
 * in the same order, id first.
 */
package com.rensadex.dashpanelsextra.network;

import com.rensadex.dashpanelsextra.compat.GlaidensDynamicCompat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MovingAudioEndedPacket(long id, long startTime) implements CustomPacketPayload {
    public static final Type<MovingAudioEndedPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "moving_audio_ended"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MovingAudioEndedPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> {
                buf.writeLong(packet.id);
                buf.writeLong(packet.startTime);
            }, buf -> new MovingAudioEndedPacket(buf.readLong(), buf.readLong()));

    public void handle(IPayloadContext context) {
        // The context is not read here; the id and start time go to onMovingTrackEnded unchanged.
        GlaidensDynamicCompat.onMovingTrackEnded(id, startTime);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
