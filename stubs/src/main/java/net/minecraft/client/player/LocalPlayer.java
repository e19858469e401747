// Stand-in for Minecraft's LocalPlayer (the client's own player), written from this mod's callers.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(Level level, UUID uuid) {
        super(level, uuid);
    }

    /** This is the client's own player. */
    @Override
    public boolean isLocalPlayer() {
        return true;
    }
}
