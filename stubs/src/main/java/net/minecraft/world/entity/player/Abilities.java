// Stand-in for Minecraft's Abilities (a player's game-mode flags), written from this mod's callers.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative mode: placing and using items does not use them up. */
    public boolean instabuild;
}
