// Stand-in for the base panels mod's IExternalUpdatable, written from this mod's callers.
package moth.boxxed.panels.api.module;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** A module that takes updates sent from a client (DefaultModuleUpdatePacket). */
public interface IExternalUpdatable {
    void update(ServerPlayer player, CompoundTag data, HolderLookup.Provider registries);
}
