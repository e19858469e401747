// Stand-in for NeoForge's IPayloadContext (what a payload handler is given), written from this mod's callers.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the ServerPlayer on the server, the LocalPlayer on the client. */
    Player player();

    /** Runs the work on the side's main thread; in the stand-in that is at once. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
