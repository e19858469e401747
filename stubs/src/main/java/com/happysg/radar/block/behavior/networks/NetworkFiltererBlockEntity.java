// Stand-in for Create Radar's network filterer block entity, written from this mod's callers.
package com.happysg.radar.block.behavior.networks;

import com.happysg.radar.RadarStandIn;
import com.happysg.radar.block.radar.track.RadarTrack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The head of a radar network: it is linked to one radar and keeps the target a monitor selected.
 * Saved as RadarPos and SelectedTarget.
 */
public class NetworkFiltererBlockEntity extends BlockEntity {
    private BlockPos radarPos;
    private RadarTrack selectedTarget;

    public NetworkFiltererBlockEntity(BlockPos pos, BlockState state) {
        super(RadarStandIn.NETWORK_FILTERER_BLOCK_ENTITY.get(), pos, state);
    }

    public void linkRadar(BlockPos radarPos) {
        this.radarPos = radarPos == null ? null : radarPos.immutable();
        updateNetwork();
        setChanged();
    }

    /** The selected track; null clears the selection. */
    public void receiveSelectedTargetFromMonitor(RadarTrack track) {
        selectedTarget = track;
        setChanged();
    }

    public RadarTrack getSelectedTarget() {
        return selectedTarget;
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        updateNetwork();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level instanceof ServerLevel server) {
            NetworkData.get(server).link(server.dimension(), worldPosition, null);
        }
    }

    private void updateNetwork() {
        if (level instanceof ServerLevel server) {
            NetworkData.get(server).link(server.dimension(), worldPosition, radarPos);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (radarPos != null) {
            tag.put("RadarPos", NbtUtils.writeBlockPos(radarPos));
        }
        if (selectedTarget != null) {
            tag.put("SelectedTarget", selectedTarget.serializeNBT());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        radarPos = NbtUtils.readBlockPos(tag, "RadarPos").orElse(null);
        selectedTarget = tag.contains("SelectedTarget") ? RadarTrack.deserializeNBT(tag.getCompound("SelectedTarget")) : null;
        updateNetwork();
    }
}
