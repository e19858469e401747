// Stand-in for Create Tweaked Controllers' server handler, written from this mod's callers.
package com.getitemfromblock.create_tweaked_controllers.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import com.simibubi.create.content.redstone.link.controller.LinkedControllerItem.Frequency;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

/**
 * Keeps, per level, the strength each controller sends on each frequency: buttons send 15 or 0,
 * axes 0..15. A frequency's strength is the strongest any controller in that level sends. Empty
 * lists end that part of the controller's session (all its buttons, or all its axes, go to 0).
 */
public final class TweakedLinkedControllerServerHandler {
    private static final Map<LevelAccessor, Map<UUID, Map<Frequency, Integer>>> BUTTONS = new WeakHashMap<>();
    private static final Map<LevelAccessor, Map<UUID, Map<Frequency, Integer>>> AXES = new WeakHashMap<>();

    private TweakedLinkedControllerServerHandler() {
    }

    public static synchronized void ReceivePressed(LevelAccessor level, BlockPos pos, UUID id,
                                                   ArrayList<Frequency> frequencies, ArrayList<Boolean> pressed) {
        Map<UUID, Map<Frequency, Integer>> byController = BUTTONS.computeIfAbsent(level, ignored -> new HashMap<>());
        if (frequencies.isEmpty()) {
            byController.remove(id);
            return;
        }
        Map<Frequency, Integer> sent = byController.computeIfAbsent(id, ignored -> new HashMap<>());
        for (int i = 0; i < frequencies.size() && i < pressed.size(); i++) {
            sent.put(frequencies.get(i), Boolean.TRUE.equals(pressed.get(i)) ? 15 : 0);
        }
    }

    public static synchronized void ReceiveAxis(LevelAccessor level, BlockPos pos, UUID id,
                                                ArrayList<Frequency> frequencies, ArrayList<Byte> strengths) {
        Map<UUID, Map<Frequency, Integer>> byController = AXES.computeIfAbsent(level, ignored -> new HashMap<>());
        if (frequencies.isEmpty()) {
            byController.remove(id);
            return;
        }
        Map<Frequency, Integer> sent = byController.computeIfAbsent(id, ignored -> new HashMap<>());
        for (int i = 0; i < frequencies.size() && i < strengths.size(); i++) {
            sent.put(frequencies.get(i), Math.max(0, Math.min(15, (int) strengths.get(i))));
        }
    }

    public static synchronized int getStrength(LevelAccessor level, Frequency frequency) {
        return Math.max(strongest(BUTTONS.get(level), frequency), strongest(AXES.get(level), frequency));
    }

    private static int strongest(Map<UUID, Map<Frequency, Integer>> byController, Frequency frequency) {
        if (byController == null) {
            return 0;
        }
        return byController.values().stream().mapToInt(sent -> sent.getOrDefault(frequency, 0)).max().orElse(0);
    }
}
