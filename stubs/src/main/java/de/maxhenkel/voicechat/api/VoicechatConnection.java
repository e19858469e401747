// Stand-in for Simple Voice Chat's VoicechatConnection (a player's voice connection), written from this mod's callers.
package de.maxhenkel.voicechat.api;

public class VoicechatConnection {
    private final ServerPlayer player;

    public VoicechatConnection(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
