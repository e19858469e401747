// Stand-in for Minecraft's SoundEvent (an id; no sound is played here), written from this mod's callers.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
