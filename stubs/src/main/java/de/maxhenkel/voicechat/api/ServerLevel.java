// Stand-in for Simple Voice Chat's ServerLevel (the API's view of a Minecraft ServerLevel), written from this mod's callers.
package de.maxhenkel.voicechat.api;

public class ServerLevel {
    private final Object level;

    public ServerLevel(Object level) {
        this.level = level;
    }

    /** The Minecraft ServerLevel behind it. */
    public Object getServerLevel() {
        return level;
    }
}
