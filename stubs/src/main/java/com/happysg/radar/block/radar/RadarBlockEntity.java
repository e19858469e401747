// Stand-in for Create Radar's radar block entity, written from this mod's callers.
package com.happysg.radar.block.radar;

import java.util.ArrayList;
import java.util.List;

import com.happysg.radar.RadarStandIn;
import com.happysg.radar.block.radar.behavior.IRadar;
import com.happysg.radar.block.radar.track.RadarTrack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A radar: it keeps the tracks it has seen (getTracks is the live list), its range, whether it
 * runs, its type and facing. A running radar that is not of the "static" type turns its sweep
 * 6 degrees a server tick. Everything but the sweep is saved as Range, Running, RadarType,
 * Direction and Tracks.
 */
public class RadarBlockEntity extends BlockEntity implements IRadar {
    private final List<RadarTrack> tracks = new ArrayList<>();
    private float range = 100.0F;
    private boolean running = true;
    private float globalAngle;
    private String radarType = "spinning";
    private Direction direction = Direction.NORTH;

    public RadarBlockEntity(BlockPos pos, BlockState state) {
        super(RadarStandIn.RADAR_BLOCK_ENTITY.get(), pos, state);
    }

    public void tick() {
        if (running && !"static".equals(radarType)) {
            globalAngle = (globalAngle + 6.0F) % 360.0F;
        }
    }

    @Override
    public List<RadarTrack> getTracks() {
        return tracks;
    }

    @Override
    public float getRange() {
        return range;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public BlockPos getWorldPos() {
        return worldPosition;
    }

    @Override
    public float getGlobalAngle() {
        return globalAngle;
    }

    @Override
    public String getRadarType() {
        return radarType;
    }

    @Override
    public Direction getradarDirection() {
        return direction;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putFloat("Range", range);
        tag.putBoolean("Running", running);
        tag.putString("RadarType", radarType);
        tag.putString("Direction", direction.getName());
        ListTag saved = new ListTag();
        for (RadarTrack track : tracks) {
            saved.add(track.serializeNBT());
        }
        tag.put("Tracks", saved);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        range = tag.contains("Range") ? tag.getFloat("Range") : range;
        running = !tag.contains("Running") || tag.getBoolean("Running");
        radarType = tag.contains("RadarType") ? tag.getString("RadarType") : radarType;
        Direction saved = Direction.byName(tag.getString("Direction"));
        direction = saved == null ? direction : saved;
        tracks.clear();
        ListTag list = tag.getList("Tracks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            RadarTrack track = RadarTrack.deserializeNBT(list.getCompound(i));
            if (track != null) {
                tracks.add(track);
            }
        }
    }
}
