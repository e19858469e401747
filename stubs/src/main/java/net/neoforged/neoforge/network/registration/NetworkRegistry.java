// Stand-in for NeoForge's NetworkRegistry: the registered payload types, and delivery of one payload to the other side.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new ConcurrentHashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> serverHandler,
            IPayloadHandler<T> clientHandler, String version) {
        Registration<T> registration = new Registration<>(codec, serverHandler, clientHandler, version);
        if (PAYLOADS.putIfAbsent(type.id(), registration) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    /**
     * Sends one payload across: encodes it with its registered codec into a RegistryFriendlyByteBuf,
     * decodes a new payload from the bytes and hands that to the receiving side's handler, whose
     * context gives the receiving side's player and runs enqueued work at once.
     */
    public static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        ResourceLocation id = payload.type().id();
        Registration<?> registration = PAYLOADS.get(id);
        if (registration == null) {
            throw new IllegalStateException("Payload " + id + " was never registered");
        }
        registration.deliver(payload, toServer, receiver);
    }

    /**
     * The version is only stored in this stub; NeoForge compares it with the other side's when the
     * connection is negotiated.
     */
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> serverHandler, IPayloadHandler<T> clientHandler, String version) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
            IPayloadHandler<T> handler = toServer ? serverHandler : clientHandler;
            if (handler == null) {
                throw new IllegalStateException("Payload " + payload.type().id() + " cannot be sent to the "
                        + (toServer ? "server" : "client"));
            }
            RegistryAccess access = receiver.level().registryAccess();
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
            T decoded;
            try {
                codec.encode(buffer, (T) payload);
                decoded = codec.decode(buffer);
                if (buffer.readableBytes() > 0) {
                    throw new IllegalStateException("Payload " + payload.type().id() + " left "
                            + buffer.readableBytes() + " bytes unread");
                }
            } finally {
                buffer.release();
            }
            // The handler runs before deliver returns, so the sender's call ends only after the
            // receiver has handled the payload; NeoForge handles payloads later, on the receiving
            // side.
            handler.handle(decoded, new Context(receiver));
        }
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
