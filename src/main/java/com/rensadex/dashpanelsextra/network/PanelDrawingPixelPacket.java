/*
 * Sets one pixel of a panel's drawing and keeps the client and server copies in step. When the
 * server receives the packet, it checks the bounds and the player's reach and writes the pixel
 * into the block entity's drawing. If that write reports a change, it marks the panel changed,
 * sends a block update, and sends the same packet to players tracking the chunk and to the sender.
 * When a client receives it, handle only applies the pixel locally.
 */
package com.rensadex.dashpanelsextra.network;

import com.rensadex.dashpanelsextra.drawing.PanelDrawingAccess;
import com.rensadex.dashpanelsextra.drawing.PanelDrawingData;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PanelDrawingPixelPacket(BlockPos panelPos, int x, int y, boolean value) implements CustomPacketPayload {
    public static final Type<PanelDrawingPixelPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "panel_drawing_pixel"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PanelDrawingPixelPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> packet.write(buf),
            PanelDrawingPixelPacket::new);

    public PanelDrawingPixelPacket(RegistryFriendlyByteBuf buf) {
        // The reads follow the write order: position, x, y, then value.
        this(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean());
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(panelPos);
        buf.writeVarInt(x);
        buf.writeVarInt(y);
        buf.writeBoolean(value);
    }

    public void handle(IPayloadContext context) {
        Player player = context.player();
        // Coordinates that PanelDrawingData.inside rejects are dropped on either side before any
        // block entity lookup.
        if (player == null || !PanelDrawingData.inside(x, y)) return;
        Level level = player.level();
        // On the client the pixel is applied locally with no reach check and no further sending.
        if (level.isClientSide) {
            apply(level);
            return;
        }
        // The squared distance is compared with 8*8 = 64, so a player up to 8 blocks from the
        // panel's center passes and one 9 blocks away is ignored.
        if (player.distanceToSqr(this.panelPos.getCenter()) > 8.0D * 8.0D) return;
        // The server applies the pixel, then rebroadcasts it to everyone tracking the chunk and to the sender.
        if (apply(level) && level instanceof ServerLevel serverLevel) {
            BlockEntity blockEntity = level.getBlockEntity(this.panelPos);
            if (blockEntity instanceof AbstractPanelBlockEntity panel) {
                panel.setChanged();
                serverLevel.sendBlockUpdated(this.panelPos, panel.getBlockState(), panel.getBlockState(), Block.UPDATE_ALL);
                // Players tracking the chunk receive a client-bound copy and apply it through the
                // client branch above.
                PacketDistributor.sendToPlayersTrackingChunk(serverLevel, serverLevel.getChunkAt(this.panelPos).getPos(), this);
                if (player instanceof ServerPlayer serverPlayer) {
                    PacketDistributor.sendToPlayer(serverPlayer, this);
                }
            }
        }
    }

    /**
     * Looks up the block entity at panelPos and, if it implements PanelDrawingAccess, sets the
     * pixel and returns the drawing's set result. It returns false when there is no such block
     * entity, and in that case the server sends nothing.
     */
    private boolean apply(Level level) {
        BlockEntity blockEntity = level.getBlockEntity(this.panelPos);
        if (blockEntity instanceof PanelDrawingAccess access) {
            return access.dashpanelsextra$getDrawing().set(this.x, this.y, this.value);
        }
        return false;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
