// Stand-in for Simple Voice Chat's Opus decoder implementation: real decoding with the served Concentus library.
package de.maxhenkel.voicechat.plugins;

import de.maxhenkel.voicechat.api.opus.OpusDecoder;

import io.github.jaredmdobson.concentus.OpusException;

import java.util.Arrays;

/** 48 kHz mono, 20 ms frames (960 samples), as voice chat sends them. */
final class ConcentusOpusDecoder implements OpusDecoder {
    static final int SAMPLE_RATE = 48000;
    static final int FRAME_SIZE = 960;

    private final io.github.jaredmdobson.concentus.OpusDecoder decoder;

    ConcentusOpusDecoder() {
        try {
            decoder = new io.github.jaredmdobson.concentus.OpusDecoder(SAMPLE_RATE, 1);
        } catch (OpusException e) {
            throw new IllegalStateException("Cannot create an Opus decoder", e);
        }
    }

    @Override
    public short[] decode(byte[] opusEncodedData) {
        short[] pcm = new short[FRAME_SIZE];
        try {
            int samples = opusEncodedData == null || opusEncodedData.length == 0
                    ? decoder.decode(null, 0, 0, pcm, 0, FRAME_SIZE, false)
                    : decoder.decode(opusEncodedData, 0, opusEncodedData.length, pcm, 0, FRAME_SIZE, false);
            return samples == FRAME_SIZE ? pcm : Arrays.copyOf(pcm, samples);
        } catch (OpusException e) {
            throw new IllegalArgumentException("Cannot decode the Opus frame: " + e.getMessage(), e);
        }
    }

    @Override
    public void resetState() {
        decoder.resetState();
    }
}
