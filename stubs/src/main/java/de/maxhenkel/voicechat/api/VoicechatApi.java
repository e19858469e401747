// Stand-in for Simple Voice Chat's VoicechatApi, written from this mod's callers.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.opus.OpusDecoder;

public interface VoicechatApi {
    /** A new decoder with its own state, for one stream of Opus frames. */
    OpusDecoder createDecoder();
}
