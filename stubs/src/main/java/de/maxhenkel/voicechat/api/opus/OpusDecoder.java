// Stand-in for Simple Voice Chat's OpusDecoder, written from this mod's callers.
package de.maxhenkel.voicechat.api.opus;

public interface OpusDecoder {
    /** One Opus frame to 16-bit PCM samples; null or empty data conceals a lost frame. */
    short[] decode(byte[] opusEncodedData);

    void resetState();
}
