/*
 * A client-to-server choice of target for a radar module on a panel. The selected id is capped at
 * 512 characters on both write and read. The handler, queued with enqueueWork, requires the player
 * within 8 blocks and the position loaded, then looks for the radar module at the given grid
 * position. It stores the id on that module, passes it with the module's controller position to
 * the radar compat layer, and marks the panel changed.
 */
package com.rensadex.dashpanelsextra.network;

import com.rensadex.dashpanelsextra.compat.CreateRadarCompat;
import com.rensadex.dashpanelsextra.module.RadarPanelModule;

import java.util.Map;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RadarTargetSelectionPacket(BlockPos panelPos, int moduleX, int moduleY, String selectedId)
        implements CustomPacketPayload {
    public static final Type<RadarTargetSelectionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "radar_target_selection"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RadarTargetSelectionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> packet.write(buf),
            RadarTargetSelectionPacket::new);

    public RadarTargetSelectionPacket(RegistryFriendlyByteBuf buf) {
        // readUtf(512) rejects a longer id during decoding; the field order matches write().
        this(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(), buf.readUtf(512));
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(panelPos);
        buf.writeVarInt(moduleX);
        buf.writeVarInt(moduleY);
        buf.writeUtf(selectedId, 512);
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            // Reach here is 8*8 = 64 squared, much tighter than the 64-block limit for using a
            // panel module, so a player 9 blocks away is ignored.
            if (context.player().distanceToSqr(panelPos.getCenter()) > 8.0D * 8.0D) {
                return;
            }
            if (!context.player().level().isLoaded(panelPos)) {
                return;
            }
            BlockEntity be = context.player().level().getBlockEntity(panelPos);
            if (!(be instanceof AbstractPanelBlockEntity panel)) {
                return;
            }
            for (Map.Entry<String, moth.boxxed.panels.api.module.Module> entry : panel.getModules()) {
                moth.boxxed.panels.api.module.Module module = entry.getValue();
                // A module that is not a RadarPanelModule is skipped whatever its position, so the
                // search goes on to the remaining modules.
                if (!(module instanceof RadarPanelModule radar)) {
                    continue;
                }
                if (radar.getPos().x != moduleX || radar.getPos().y != moduleY) {
                    continue;
                }
                // The module's stored id is set first, and the compat call then receives the same
                // id along with the controller position read from the module.
                radar.setSelectedTargetId(selectedId);
                CreateRadarCompat.selectTarget(context.player().level(), radar.getControllerPos(), selectedId);
                panel.setChanged();
                panel.blockChanged();
                // The handler stops at the first matching radar. If none matches, the compat layer
                // is not called and the panel is not marked.
                return;
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
