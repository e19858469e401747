// Stand-in for Simple Voice Chat's MicrophonePacketEvent (a player's voice frame reached the server), written from this mod's callers.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

public class MicrophonePacketEvent {
    private final VoicechatConnection senderConnection;
    private final MicrophonePacket packet;

    public MicrophonePacketEvent(VoicechatConnection senderConnection, MicrophonePacket packet) {
        this.senderConnection = senderConnection;
        this.packet = packet;
    }

    public MicrophonePacket getPacket() {
        return packet;
    }

    public VoicechatConnection getSenderConnection() {
        return senderConnection;
    }
}
