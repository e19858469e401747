// Stand-in for the base panels mod's ModulesNetworkMember, written from this mod's callers.
package moth.boxxed.panels.api.network;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** A block entity that is part of a modules network: a panel or a stripped cable. */
public interface ModulesNetworkMember {
    Level getLevel();

    BlockPos getBlockPos();

    /** The network this member is in now. */
    ModulesNetwork getOrCreate();
}
