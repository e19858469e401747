// Stand-in for Minecraft's MinecraftServer (the integrated server of standin.Game), written from this mod's callers.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final ServerLevel overworld;
    private int tickCount;

    public MinecraftServer() {
        this.overworld = new ServerLevel(this);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: ticks the level's block entities, then posts ServerTickEvent.Post on the game bus. */
    public void tickServer() {
        tickCount++;
        overworld.tickBlockEntities();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
