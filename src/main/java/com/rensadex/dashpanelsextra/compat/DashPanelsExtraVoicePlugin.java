/*
 * Decodes each incoming microphone packet with a per-speaker Opus decoder, turns the PCM into a 0
 * to 1 loudness figure, and hands it to the bridge with the speaker's UUID, level and position.
 * Packets are dropped until initialize has stored the API, and also when there is no sender,
 * decoding fails or the level is not a native ServerLevel. Each speaker's decoder is kept across
 * packets because Opus decoding carries state from one frame to the next.
 */
package com.rensadex.dashpanelsextra.compat;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;

/**
 * Hooks Simple Voice Chat microphone packets and forwards the speaker's position and loudness
 * to {@link VoiceDetectorVoiceBridge}.
 */
@ForgeVoicechatPlugin
public final class DashPanelsExtraVoicePlugin implements VoicechatPlugin {
	/**
	 * Keyed by player UUID; computeIfAbsent on this concurrent map creates at most one decoder per
	 * speaker.
	 */
	private final Map<UUID, OpusDecoder> decoders = new ConcurrentHashMap<>();
	private VoicechatApi api;

	@Override
	public String getPluginId() {
		return "dashpanelsextra";
	}

	@Override
	public void initialize(VoicechatApi api) {
		this.api = api;
	}

	@Override
	public void registerEvents(EventRegistration registration) {
		registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophonePacket);
	}

	private void onMicrophonePacket(MicrophonePacketEvent event) {
		if (this.api == null || event.getPacket() == null) {
			return;
		}
		VoicechatConnection connection = event.getSenderConnection();
		if (connection == null || connection.getPlayer() == null) {
			return;
		}
		ServerPlayer voicePlayer = connection.getPlayer();
		UUID playerId = voicePlayer.getUuid();
		// The decoder is created on a speaker's first packet and reused for every later one.
		OpusDecoder decoder = this.decoders.computeIfAbsent(playerId, ignored -> this.api.createDecoder());

		short[] pcm;
		try {
			pcm = decoder.decode(event.getPacket().getOpusEncodedData());
		} catch (RuntimeException ignored) {
			// Reset the player's decoder after a failed decode and drop the packet.
			decoder.resetState();
			return;
		}

		// The voice API wraps the level, so the unwrapped object is checked before use and the
		// packet is dropped if it is not a ServerLevel.
		Object levelObject = voicePlayer.getServerLevel().getServerLevel();
		if (!(levelObject instanceof ServerLevel level)) {
			return;
		}
		Position pos = voicePlayer.getPosition();
		VoiceDetectorVoiceBridge.recordVoice(
				playerId,
				level,
				pos.getX(),
				pos.getY(),
				pos.getZ(),
				calculateLoudness(pcm)
		);
	}

	private static float calculateLoudness(short[] pcm) {
		if (pcm == null || pcm.length == 0) {
			return 0.0F;
		}
		// Estimates RMS loudness from roughly 360 evenly spaced samples.
		double total = 0.0D;
		int samples = 0;
		// With 960 samples the step is 960 / 360 = 2, so 480 samples are read; with fewer than 360
		// samples the step is 1 and every sample is read.
		int step = Math.max(1, pcm.length / 360);
		for (int i = 0; i < pcm.length; i += step) {
			float normalizedSample = pcm[i] / 32768.0F;
			total += normalizedSample * normalizedSample;
			samples++;
		}
		float rms = (float) Math.sqrt(total / Math.max(1, samples));
		// The scale of 10 makes quiet speech register: an RMS of 0.05 gives 0.5, and any RMS of
		// 0.1 or more gives the maximum of 1.
		return Mth.clamp(rms * 10.0F, 0.0F, 1.0F);
	}
}
