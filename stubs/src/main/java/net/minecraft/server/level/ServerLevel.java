// Stand-in for Minecraft's ServerLevel, written from this mod's callers: the server's level, whose changes reach the client.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import standin.Game;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** A player joins this level (standin.Game adds its one player). */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    /** Particles are only shown by clients; the stand-in draws nothing. Returns how many players were sent them. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xOffset, double yOffset, double zOffset, double speed) {
        return players.size();
    }

    @Override
    public void blockEntityChanged(BlockPos pos) {
        Game.syncToClient(this, pos);
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        Game.syncToClient(this, pos);
    }
}
