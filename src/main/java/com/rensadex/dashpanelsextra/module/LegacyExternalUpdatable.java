/*
 * Bridges IExternalUpdatable to setNum: update reads the int array stored under VALUES_KEY, boxes
 * it into a list and passes it on. A missing key yields an empty array and therefore an empty
 * list.
 */
package com.rensadex.dashpanelsextra.module;

import java.util.ArrayList;
import java.util.List;

import moth.boxxed.panels.api.module.IExternalUpdatable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public interface LegacyExternalUpdatable extends IExternalUpdatable {
    String VALUES_KEY = "dashpanelsextra_values";

    void setNum(List<Integer> list);

    default void update(final ServerPlayer player, final CompoundTag data,
                        final HolderLookup.Provider registries) {
        final int[] values = data.getIntArray(VALUES_KEY);
        final List<Integer> list = new ArrayList<>(values.length);
        for (final int value : values) {
            list.add(value);
        }
        setNum(list);
    }
}
