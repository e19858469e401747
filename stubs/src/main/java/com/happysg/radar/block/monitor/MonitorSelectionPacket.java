// Stand-in for Create Radar's monitor selection packet, written from this mod's callers.
package com.happysg.radar.block.monitor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client to server: the monitor at controllerPos selects a track by id (empty clears). */
public record MonitorSelectionPacket(BlockPos controllerPos, String selected) implements CustomPacketPayload {
    public static final Type<MonitorSelectionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_radar", "monitor_selection"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MonitorSelectionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeBlockPos(packet.controllerPos);
                buf.writeUtf(packet.selected);
            },
            buf -> new MonitorSelectionPacket(buf.readBlockPos(), buf.readUtf()));

    public static void send(BlockPos controllerPos, String selected) {
        PacketDistributor.sendToServer(new MonitorSelectionPacket(controllerPos, selected == null ? "" : selected));
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player().level().getBlockEntity(controllerPos) instanceof MonitorBlockEntity monitor) {
                monitor.select(selected);
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
