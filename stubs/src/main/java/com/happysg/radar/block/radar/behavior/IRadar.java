// Stand-in for Create Radar's radar interface, written from this mod's callers.
package com.happysg.radar.block.radar.behavior;

import java.util.Collection;

import com.happysg.radar.block.radar.track.RadarTrack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** What a monitor reads from a radar. Angles are in degrees. */
public interface IRadar {
    Collection<RadarTrack> getTracks();

    float getRange();

    boolean isRunning();

    BlockPos getWorldPos();

    float getGlobalAngle();

    String getRadarType();

    Direction getradarDirection();
}
