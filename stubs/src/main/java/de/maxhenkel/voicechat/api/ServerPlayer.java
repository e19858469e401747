// Stand-in for Simple Voice Chat's ServerPlayer (the API's view of a Minecraft ServerPlayer), written from this mod's callers.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public class ServerPlayer {
    private final net.minecraft.server.level.ServerPlayer player;

    public ServerPlayer(net.minecraft.server.level.ServerPlayer player) {
        this.player = player;
    }

    public UUID getUuid() {
        return player.getUUID();
    }

    public ServerLevel getServerLevel() {
        return new ServerLevel(player.serverLevel());
    }

    public Position getPosition() {
        return new Position(player.getX(), player.getY(), player.getZ());
    }
}
