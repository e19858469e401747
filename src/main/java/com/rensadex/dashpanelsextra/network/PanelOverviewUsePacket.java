/*
 * A client-to-server request to use one module of a panel, found by the module's grid position.
 * The handler queues its work with enqueueWork. It then requires the player to be within 64 blocks
 * and the position to be loaded before it reads the block entity. It scans the panel's modules for
 * the first whose position matches, calls that module's onUse with the player, and marks the panel
 * changed and block-changed.
 */
package com.rensadex.dashpanelsextra.network;

import java.util.Map;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PanelOverviewUsePacket(BlockPos panelPos, int moduleX, int moduleY) implements CustomPacketPayload {
    public static final Type<PanelOverviewUsePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "panel_overview_use"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PanelOverviewUsePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeBlockPos(packet.panelPos);
                buf.writeVarInt(packet.moduleX);
                buf.writeVarInt(packet.moduleY);
            },
            buf -> new PanelOverviewUsePacket(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt()));

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            // The squared distance is compared with 64*64 = 4096: a player exactly 64 blocks away
            // gives 4096 and passes, while one 65 blocks away gives 4225 and is rejected.
            if (context.player().distanceToSqr(panelPos.getCenter()) > 64.0D * 64.0D) {
                return;
            }
            // This is checked before getBlockEntity, so the lookup runs only for a loaded
            // position.
            if (!context.player().level().isLoaded(panelPos)) {
                return;
            }

            BlockEntity blockEntity = context.player().level().getBlockEntity(panelPos);
            if (!(blockEntity instanceof AbstractPanelBlockEntity panel)) {
                return;
            }

            // Only the first module at (moduleX, moduleY) is used, because return ends the loop.
            // If none matches, nothing is used and the panel is not marked.
            for (Map.Entry<String, moth.boxxed.panels.api.module.Module> entry : panel.getModules()) {
                moth.boxxed.panels.api.module.Module module = entry.getValue();
                if (module.getPos().x == moduleX && module.getPos().y == moduleY) {
                    module.onUse(context.player().level(), context.player());
                    // The panel is marked only after a module has actually been used.
                    panel.setChanged();
                    panel.blockChanged();
                    return;
                }
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
