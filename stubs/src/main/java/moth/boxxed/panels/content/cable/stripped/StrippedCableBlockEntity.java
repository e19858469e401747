// Stand-in for the base panels mod's StrippedCableBlockEntity, written from this mod's callers.
package moth.boxxed.panels.content.cable.stripped;

import moth.boxxed.panels.api.network.ModulesNetwork;
import moth.boxxed.panels.api.network.ModulesNetworkMember;
import moth.boxxed.panels.index.PanelBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A stripped cable: a network member bound to one module key ("name" or "name - extension",
 * empty for none; see ModulesNetwork). On the server each tick carries its network's values.
 */
public class StrippedCableBlockEntity extends BlockEntity implements ModulesNetworkMember {
    public String boundModule = "";
    /** The value this cable last gave its bound module (-1: none yet); the network gives again only on change. */
    public int lastGiven = -1;

    public StrippedCableBlockEntity(BlockPos pos, BlockState state) {
        super(PanelBlockEntityTypes.STRIPPED_CABLE.get(), pos, state);
    }

    /** Binds this cable to a module key, then runs the network (server side). */
    public void setConfig(String binding) {
        boundModule = binding == null ? "" : binding;
        lastGiven = -1;
        setChanged();
        if (level != null && !level.isClientSide) {
            getOrCreate().update();
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public ModulesNetwork getOrCreate() {
        return ModulesNetwork.of(this);
    }

    public void tick() {
        if (level != null && !level.isClientSide) getOrCreate().update();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("boundModule", boundModule == null ? "" : boundModule);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        String loaded = tag.getString("boundModule");
        if (!loaded.equals(boundModule)) lastGiven = -1;
        boundModule = loaded;
    }
}
