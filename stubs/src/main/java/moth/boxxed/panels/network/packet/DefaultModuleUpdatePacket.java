// Stand-in for the base panels mod's DefaultModuleUpdatePacket, written from this mod's callers.
package moth.boxxed.panels.network.packet;

import moth.boxxed.panels.api.module.IExternalUpdatable;
import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: data for one module, found by the panel's position and the module's name.
 * The server hands it to the module's update (when it is IExternalUpdatable) and runs the panel's
 * networkUpdate. A missing panel or module, or one out of the player's reach (64 blocks), is ignored.
 */
public record DefaultModuleUpdatePacket(BlockPos pos, String name, CompoundTag data) implements CustomPacketPayload {
    public static final Type<DefaultModuleUpdatePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dashpanels", "default_module_update"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DefaultModuleUpdatePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeBlockPos(packet.pos);
                buf.writeUtf(packet.name == null ? "" : packet.name);
                buf.writeNbt(packet.data);
            },
            buf -> new DefaultModuleUpdatePacket(buf.readBlockPos(), buf.readUtf(), buf.readNbt()));

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (player.distanceToSqr(pos.getCenter()) > 64.0D * 64.0D) return;
            if (!(player.level().getBlockEntity(pos) instanceof AbstractPanelBlockEntity panel)) return;
            Module module = panel.getModule(name);
            if (!(module instanceof IExternalUpdatable updatable)) return;
            updatable.update(player, data == null ? new CompoundTag() : data, player.level().registryAccess());
            panel.networkUpdate(panel.getOrCreate());
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
