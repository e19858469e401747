/*
 * A client-to-server request to write an inscription onto a keycard held in the player's main hand
 * or off hand. The string is capped at 64 characters on both write and read. handle requires a
 * server player holding a KeycardItem in the chosen hand before it sets the inscription and marks
 * the inventory changed.
 */
package com.rensadex.dashpanelsextra.network;

import com.rensadex.dashpanelsextra.item.KeycardItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record KeycardInscribePacket(boolean mainHand, String inscription) implements CustomPacketPayload {
    public static final Type<KeycardInscribePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "keycard_inscribe"));
    public static final StreamCodec<RegistryFriendlyByteBuf, KeycardInscribePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> packet.write(buf),
            KeycardInscribePacket::new);

    public KeycardInscribePacket(RegistryFriendlyByteBuf buf) {
        // readUtf(64) rejects a string longer than 64 characters during decoding, so a client
        // cannot send a longer inscription.
        this(buf.readBoolean(), buf.readUtf(64));
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(mainHand);
        buf.writeUtf(inscription, 64);
    }

    public void handle(IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        // true selects the main hand and false selects the off hand.
        InteractionHand hand = mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        ItemStack stack = player.getItemInHand(hand);
        // If the chosen hand holds any other item, or an empty stack, the request is dropped and
        // nothing changes.
        if (!(stack.getItem() instanceof KeycardItem)) return;
        KeycardItem.setInscription(stack, inscription);
        // The stack is edited in place, so the inventory is flagged as changed afterwards.
        player.getInventory().setChanged();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
