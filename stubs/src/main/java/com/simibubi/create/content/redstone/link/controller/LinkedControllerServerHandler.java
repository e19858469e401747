// Stand-in for Create's linked controller server handler, written from this mod's callers.
package com.simibubi.create.content.redstone.link.controller;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

/**
 * Keeps, per level, which frequencies each controller holds pressed. A frequency is powered while
 * any controller in that level presses it. An empty release ends the controller's session and
 * releases all it pressed.
 */
public final class LinkedControllerServerHandler {
    private static final Map<LevelAccessor, Map<UUID, Set<LinkedControllerItem.Frequency>>> PRESSED = new WeakHashMap<>();

    private LinkedControllerServerHandler() {
    }

    public static synchronized void receivePressed(LevelAccessor level, BlockPos pos, UUID id,
                                                   List<LinkedControllerItem.Frequency> frequencies, boolean pressed) {
        Map<UUID, Set<LinkedControllerItem.Frequency>> byController = PRESSED.computeIfAbsent(level, ignored -> new HashMap<>());
        if (!pressed && frequencies.isEmpty()) {
            byController.remove(id);
            return;
        }
        Set<LinkedControllerItem.Frequency> held = byController.computeIfAbsent(id, ignored -> new HashSet<>());
        if (pressed) {
            held.addAll(frequencies);
        } else {
            held.removeAll(frequencies);
        }
    }

    public static synchronized boolean isPressed(LevelAccessor level, LinkedControllerItem.Frequency frequency) {
        Map<UUID, Set<LinkedControllerItem.Frequency>> byController = PRESSED.get(level);
        return byController != null && byController.values().stream().anyMatch(held -> held.contains(frequency));
    }
}
