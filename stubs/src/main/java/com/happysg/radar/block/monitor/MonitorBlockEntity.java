// Stand-in for Create Radar's monitor block entity, written from this mod's callers.
package com.happysg.radar.block.monitor;

import java.util.ArrayList;
import java.util.List;

import com.happysg.radar.RadarStandIn;
import com.happysg.radar.block.radar.behavior.IRadar;
import com.happysg.radar.block.radar.track.RadarTrack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A radar monitor: it shows the radar at radarPos on a display radius blocks wide. controller is
 * the monitor block that draws the display (this one when null). Each tick it copies the radar's
 * tracks and finds the selected one again. Saved as RadarPos, Radius and SelectedEntity.
 */
public class MonitorBlockEntity extends BlockEntity {
    public BlockPos controller;
    public BlockPos radarPos;
    public IRadar radar;
    public List<RadarTrack> cachedTracks = new ArrayList<>();
    public int radius = 1;
    public String selectedEntity;
    public RadarTrack activetrack;

    public MonitorBlockEntity(BlockPos pos, BlockState state) {
        super(RadarStandIn.MONITOR_BLOCK_ENTITY.get(), pos, state);
    }

    public void tick() {
        radar = radarPos != null && level != null && level.getBlockEntity(radarPos) instanceof IRadar found ? found : null;
        cachedTracks = radar == null ? new ArrayList<>() : new ArrayList<>(radar.getTracks());
        activetrack = find(selectedEntity);
    }

    /** Selects the track with that id; null or empty clears the selection. */
    public void select(String id) {
        selectedEntity = id == null || id.isEmpty() ? null : id;
        activetrack = find(selectedEntity);
        setChanged();
    }

    private RadarTrack find(String id) {
        if (id == null) {
            return null;
        }
        for (RadarTrack track : cachedTracks) {
            if (id.equals(track.id())) {
                return track;
            }
        }
        return null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (radarPos != null) {
            tag.put("RadarPos", NbtUtils.writeBlockPos(radarPos));
        }
        tag.putInt("Radius", radius);
        if (selectedEntity != null) {
            tag.putString("SelectedEntity", selectedEntity);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        radarPos = NbtUtils.readBlockPos(tag, "RadarPos").orElse(null);
        radius = tag.contains("Radius") ? tag.getInt("Radius") : 1;
        selectedEntity = tag.contains("SelectedEntity") ? tag.getString("SelectedEntity") : null;
    }
}
