/*
 * Carries one computer terminal module's state from server to client: the panel's block position,
 * the module's grid coordinates, an on flag and a raw byte array. The codec's writer and the
 * buffer constructor handle the fields in the same fixed order, and handleClient passes the
 * decoded values straight to the client-side terminal update.
 */
package com.rensadex.dashpanelsextra.network;

import com.rensadex.dashpanelsextra.DashPanelsExtraClient;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ComputerTerminalPacket(BlockPos panelPos, int moduleX, int moduleY, boolean on, byte[] terminalData)
        implements CustomPacketPayload {
    public static final Type<ComputerTerminalPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "computer_terminal"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ComputerTerminalPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> packet.write(buf),
            ComputerTerminalPacket::new);

    public ComputerTerminalPacket(RegistryFriendlyByteBuf buf) {
        // The reads must stay in the same order as the writes in write(); reordering either side
        // shifts every later field and corrupts decoding.
        this(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readByteArray());
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(panelPos);
        buf.writeVarInt(moduleX);
        buf.writeVarInt(moduleY);
        buf.writeBoolean(on);
        // A null terminalData is sent as an empty array, so the receiver always decodes a non-null
        // array, possibly of length zero.
        buf.writeByteArray(terminalData == null ? new byte[0] : terminalData);
    }

    public void handleClient(IPayloadContext context) {
        DashPanelsExtraClient.updateComputerTerminal(panelPos, moduleX, moduleY, on, terminalData);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
