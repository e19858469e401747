// Stand-in for NeoForge's PacketDistributor, written from this mod's callers: sends payloads between the two sides of standin.Game.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import standin.Game;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Handled at once on the calling thread here, whereas NeoForge sends it over the
        // connection.
        NetworkRegistry.deliver(payload, true, Game.serverPlayer());
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.deliver(more, true, Game.serverPlayer());
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Any other player gets nothing here, unlike NeoForge, which sends to whichever player is
        // given.
        if (player == Game.serverPlayer()) {
            toClient(payload, payloads);
        }
    }

    /** The one player of the stand-in game sees every chunk of the server level. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        if (level == Game.serverLevel()) {
            toClient(payload, payloads);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toClient(payload, payloads);
    }

    private static void toClient(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.deliver(payload, false, Game.localPlayer());
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.deliver(more, false, Game.localPlayer());
        }
    }
}
