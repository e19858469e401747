/*
 * A server-to-client instruction to open a screen module feed, carrying an optional feed UUID and
 * a cassette item stack. The writer puts a presence flag before the UUID, and the reader uses that
 * flag to yield null when the UUID is absent. The stack uses the optional item codec, so an empty
 * stack also encodes.
 */
package com.rensadex.dashpanelsextra.network;

import com.rensadex.dashpanelsextra.DashPanelsExtraClient;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenScreenModuleFeedPacket(UUID feedId, ItemStack cassette) implements CustomPacketPayload {
    public static final Type<OpenScreenModuleFeedPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "open_screen_module_feed"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenScreenModuleFeedPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> packet.write(buf),
            OpenScreenModuleFeedPacket::new);

    public OpenScreenModuleFeedPacket(RegistryFriendlyByteBuf buf) {
        // The flag is read before the UUID: false yields a null feedId and no UUID bytes are
        // consumed, so the item codec then reads from the right offset.
        this(buf.readBoolean() ? buf.readUUID() : null, ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(feedId != null);
        if (feedId != null) {
            buf.writeUUID(feedId);
        }
        // OPTIONAL_STREAM_CODEC accepts ItemStack.EMPTY, so a packet without a cassette still
        // encodes.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, cassette);
    }

    public void handleClient(IPayloadContext context) {
        // feedId may be null here and is passed on unchanged.
        DashPanelsExtraClient.openScreenModuleFeed(feedId, cassette);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
