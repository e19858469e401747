// Stand-in for Minecraft's MultiPlayerGameMode, written from this mod's callers.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    /** Letting go of the use key ends any item use in progress. */
    public void releaseUsingItem(Player player) {
        player.setUsingItem(false);
    }
}
