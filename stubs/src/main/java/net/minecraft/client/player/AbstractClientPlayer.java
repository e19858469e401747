// Stand-in for Minecraft's AbstractClientPlayer, written from this mod's callers.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(Level level, UUID uuid) {
        super(level, uuid);
    }
}
