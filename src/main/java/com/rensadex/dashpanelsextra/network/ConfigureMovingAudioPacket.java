/*
 * Sends a moving-audio setting (an id, a start time and a repeat flag) from server to client,
 * where handleClient forwards it to the compat layer's client-side configure method. The codec
 * writes two longs and then a boolean, and the reader takes them back in that same order.
 */
package com.rensadex.dashpanelsextra.network;

import com.rensadex.dashpanelsextra.compat.GlaidensDynamicCompat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ConfigureMovingAudioPacket(long id, long startTime, boolean repeat)
        implements CustomPacketPayload {
    public static final Type<ConfigureMovingAudioPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "configure_moving_audio"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigureMovingAudioPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> {
                buf.writeLong(packet.id);
                buf.writeLong(packet.startTime);
                buf.writeBoolean(packet.repeat);
            }, buf -> new ConfigureMovingAudioPacket(buf.readLong(), buf.readLong(), buf.readBoolean()));

    public void handleClient(IPayloadContext context) {
        // The payload context is not used; the three values are passed through unchanged.
        GlaidensDynamicCompat.configureMovingPlayerClient(id, startTime, repeat);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
