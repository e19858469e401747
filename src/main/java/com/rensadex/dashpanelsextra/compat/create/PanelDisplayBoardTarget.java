package com.rensadex.dashpanelsextra.compat.create;

import com.rensadex.dashpanelsextra.module.DisplayBoardModule;
import com.rensadex.dashpanelsextra.module.NixieTubeModule;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayBoardTarget;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.content.panel.normal.PanelBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import oshi.util.tuples.Pair;

public final class PanelDisplayBoardTarget extends DisplayBoardTarget {
    /**
     * Client-side memory of the last chosen module for each panel, keyed by the panel's packed
     * block position. The value is {x, y, kind} in panel pixels, where kind 0 marks a display
     * board and 1 a nixie tube. lookedAtBoard and lookedAtNixie fall back to it when the player's
     * ray hits nothing of their kind.
     */
    private static final Map<Long, int[]> CLIENT_SELECTED_SEGMENTS = new ConcurrentHashMap<>();

    /**
     * Flap lines only ever reach the boards: applyText ignores any line index at or past the board
     * lines, so nixies are fed only through acceptText.
     */
    @Override
    public void acceptFlapText(int line, List<List<MutableComponent>> text, DisplayLinkContext context) {
        // Flatten each flap line into a plain upper-case string before writing it
        // to the board modules.
        applyText(line, text.stream()
                .map(PanelDisplayBoardTarget::flatten)
                .toList(), context);
    }

    @Override
    public void acceptText(int line, List<MutableComponent> text, DisplayLinkContext context) {
        AbstractPanelBlockEntity panel = panel(context);
        if (panel == null) {
            return;
        }
        int nixieLine = line - rows(panel).size() * 2;
        if (nixieLine < 0) {
            return;
        }
        List<String> flattened = text.stream().map(Component::getString).toList();
        // Plain text only drives the nixie lines, which follow after all board lines.
        applyNixieText(nixieLine, flattened, panel);
    }

    private static void applyText(int line, List<String> text, DisplayLinkContext context) {
        AbstractPanelBlockEntity panel = panel(context);
        if (panel == null) {
            return;
        }
        List<List<DisplayBoardModule>> available = rows(panel);
        // Lines at or past 2 × run count belong to the nixies and are left to acceptText.
        int boardLines = available.size() * 2;
        if (line >= boardLines) {
            return;
        }
        // A negative line gives a negative run index through floorDiv, and the range check below
        // rejects it.
        int runIndex = Math.floorDiv(line, 2);
        if (runIndex < 0 || runIndex >= available.size()) {
            return;
        }
        List<DisplayBoardModule> row = available.get(runIndex);
        if (row.isEmpty()) {
            return;
        }
        // The non-short-circuit |= makes every module's setLineCharacter run, even after an
        // earlier module has already reported a change.
        boolean changed = false;
        int firstDisplayLine = Math.floorMod(line, 2);
        // Each connected board run covers two display lines; text past the second
        // line of the run is dropped, and each module shows four characters.
        for (int sourceIndex = 0; sourceIndex < text.size(); sourceIndex++) {
            int displayLine = firstDisplayLine + sourceIndex;
            if (displayLine >= 2) {
                break;
            }
            String value = text.get(sourceIndex).toUpperCase();
            for (int x = 0; x < row.size(); x++) {
                // Module x shows characters 4x to 4x+3. For "HELLO WORLD" on a three-module run
                // that is "HELL", "O WO" and "RLD". Modules past the end of the text get a single
                // space.
                int start = x * 4;
                int end = Math.min(value.length(), start + 4);
                changed |= row.get(x).setLineCharacter(displayLine, start < value.length() ? value.substring(start, end) : " ", true);
            }
        }
        // Saving and the network update happen only when some module reported a change, so writing
        // identical text again sends nothing.
        if (changed) {
            panel.setChanged();
            panel.networkUpdate(panel.getOrCreate());
        }
    }

    /**
     * Writes only the first text entry to the nixie run at this index. An empty list yields an
     * empty string, so every tube is then set to two spaces.
     */
    private static void applyNixieText(int line, List<String> text, AbstractPanelBlockEntity panel) {
        List<List<NixieTubeModule>> available = nixieRows(panel);
        if (line < 0 || line >= available.size()) {
            return;
        }
        List<NixieTubeModule> row = available.get(line);
        String value = text.isEmpty() ? "" : text.getFirst().toUpperCase();
        boolean changed = false;
        for (int section = 0; section < row.size(); section++) {
            // Each tube takes two characters, left to right. "12345" on three tubes gives "12",
            // "34" and "5", and tubes past the end get two spaces.
            int start = section * 2;
            int end = Math.min(value.length(), start + 2);
            changed |= row.get(section).setDisplayCharacters(start < value.length() ? value.substring(start, end) : "  ");
        }
        if (changed) {
            panel.setChanged();
            panel.networkUpdate(panel.getOrCreate());
        }
    }

    /**
     * Reports rows and columns for the link's target-line choice. Rows count every board line plus
     * one per nixie run, and columns follow the run that the current target line falls in.
     */
    @Override
    public DisplayTargetStats provideStats(DisplayLinkContext context) {
        AbstractPanelBlockEntity panel = panel(context);
        if (panel == null) {
            // With no panel block entity at the target, this falls back to a 2-row, 4-column board
            // size.
            return new DisplayTargetStats(2, 4, this);
        }
        List<List<DisplayBoardModule>> available = rows(panel);
        List<List<NixieTubeModule>> nixies = nixieRows(panel);
        if (available.isEmpty() && nixies.isEmpty()) {
            return new DisplayTargetStats(1, 2, this);
        }
        // On the client, the module the player looks at moves targetLine to its run's first line.
        // Pointing at a board or a nixie therefore picks the line the link will write.
        if (context.level().isClientSide) {
            DisplayBoardModule selected = lookedAtBoard(panel);
            if (selected != null) {
                for (int index = 0; index < available.size(); index++) {
                    if (available.get(index).contains(selected)) {
                        context.blockEntity().targetLine = index * 2;
                        break;
                    }
                }
            } else {
                NixieTubeModule selectedNixie = lookedAtNixie(panel);
                if (selectedNixie != null) {
                    for (int index = 0; index < nixies.size(); index++) {
                        if (nixies.get(index).contains(selectedNixie)) {
                            context.blockEntity().targetLine = available.size() * 2 + index;
                            break;
                        }
                    }
                }
            }
        }
        int boardLines = available.size() * 2;
        if (context.blockEntity().targetLine >= boardLines && !nixies.isEmpty()) {
            // Target lines past the last nixie run clamp to the last run. Example: 2 board runs
            // and a five-tube nixie run give, at targetLine 4, 5 rows and 10 columns.
            int index = Math.min(nixies.size() - 1, context.blockEntity().targetLine - boardLines);
            int columns = nixies.get(index).size() * 2;
            return new DisplayTargetStats(boardLines + nixies.size(), Math.max(2, columns), this);
        }
        // With no boards, boardLines is 0 and the branch above fires for any non-negative
        // targetLine, so only a negative one lands here.
        if (available.isEmpty()) {
            return new DisplayTargetStats(nixies.size(), nixies.getFirst().size() * 2, this);
        }
        // Clamps the target to a valid board run. With runs of 3 and 1 modules, targetLine 0 or 1
        // gives 12 columns, and 2 or 3 gives 4.
        int selectedIndex = Math.min(available.size() - 1, Math.max(0, Math.floorDiv(context.blockEntity().targetLine, 2)));
        List<DisplayBoardModule> row = available.get(selectedIndex);
        int columns = Math.max(4, row.size() * 4);
        return new DisplayTargetStats(boardLines + nixies.size(), columns, this);
    }

    /**
     * Outlines the connected run that holds the looked-at module, so the highlight covers every
     * module sharing that line's text. With no board or nixie found, it uses the parent's bounds.
     */
    @Override
    @OnlyIn(Dist.CLIENT)
    public AABB getMultiblockBounds(LevelAccessor level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof AbstractPanelBlockEntity panel) {
            DisplayBoardModule lookedAt = lookedAtBoard(panel);
            // A board that is hit, or remembered while no nixie tube is looked at, wins, and nixies
            // are only looked up when no board is found.
            NixieTubeModule lookedAtNixie = lookedAt == null ? lookedAtNixie(panel) : null;
            if (lookedAt == null && lookedAtNixie == null) {
                return super.getMultiblockBounds(level, pos);
            }
            if (lookedAtNixie != null) {
                // A module not found in any run falls back to a one-module run.
                List<NixieTubeModule> row = nixieRows(panel).stream()
                        .filter(r -> r.contains(lookedAtNixie))
                        .findFirst()
                        .orElse(List.of(lookedAtNixie));
                NixieTubeModule first = row.getFirst();
                NixieTubeModule last = row.getLast();
                // Nixie runs use a 4-pixel offset on both depth edges and reach higher than
                // boards, up to 0.94 of the block.
                return moduleRunBounds(panel, pos,
                        first.getPos().x, lookedAtNixie.getPos().y,
                        last.getPos().x + (int) Math.round(last.getSize().x), lookedAtNixie.getPos().y + (int) Math.round(lookedAtNixie.getSize().y),
                        4, 4);
            }
            List<DisplayBoardModule> row = rows(panel).stream()
                    .filter(r -> r.contains(lookedAt))
                    .findFirst()
                    .orElse(List.of(lookedAt));
            DisplayBoardModule first = row.getFirst();
            DisplayBoardModule last = row.getLast();
            int minX = first.getPos().x;
            int minY = lookedAt.getPos().y;
            int maxX = last.getPos().x + (int) Math.round(last.getSize().x);
            int maxY = minY + (int) Math.round(lookedAt.getSize().y);
            Direction facing = panel.getBlockState().getValue(PanelBlock.FACING);

            // Panel pixels are converted to block fractions, with the depth span shifted 3 pixels
            // at the near edge and 4 at the far edge. Example: a run from x 2 to 10 at y 4 with
            // height 2 gives x 0.125 to 0.625 and depth 0.4375 to 0.625.
            double minLocalX = minX / 16.0;
            double maxLocalX = maxX / 16.0;
            double minLocalZ = (minY + 3) / 16.0;
            double maxLocalZ = (maxY + 4) / 16.0;
            double[][] corners = new double[][] {
                    transformSurfaceCorner(facing, minLocalX, minLocalZ),
                    transformSurfaceCorner(facing, minLocalX, maxLocalZ),
                    transformSurfaceCorner(facing, maxLocalX, minLocalZ),
                    transformSurfaceCorner(facing, maxLocalX, maxLocalZ)
            };
            // Rotation can swap or mirror the axes, so the box is the min and max over all four
            // turned corners, not just the first and last.
            double worldMinX = Double.POSITIVE_INFINITY;
            double worldMinZ = Double.POSITIVE_INFINITY;
            double worldMaxX = Double.NEGATIVE_INFINITY;
            double worldMaxZ = Double.NEGATIVE_INFINITY;
            for (double[] corner : corners) {
                worldMinX = Math.min(worldMinX, corner[0]);
                worldMinZ = Math.min(worldMinZ, corner[1]);
                worldMaxX = Math.max(worldMaxX, corner[0]);
                worldMaxZ = Math.max(worldMaxZ, corner[1]);
            }
            // Board bounds span heights 0.75 to 0.91 within the block.
            return new AABB(
                    pos.getX() + worldMinX,
                    pos.getY() + 0.75,
                    pos.getZ() + worldMinZ,
                    pos.getX() + worldMaxX,
                    pos.getY() + 0.91,
                    pos.getZ() + worldMaxZ);
        }
        return super.getMultiblockBounds(level, pos);
    }

    /**
     * Uses the same corner rotation and min/max as the board path in getMultiblockBounds, with the
     * depth offsets passed in by the caller.
     */
    @OnlyIn(Dist.CLIENT)
    private static AABB moduleRunBounds(AbstractPanelBlockEntity panel, BlockPos pos, int minX, int minY, int maxX, int maxY, int zOffsetMin, int zOffsetMax) {
        Direction facing = panel.getBlockState().getValue(PanelBlock.FACING);
        double[][] corners = new double[][] {
                transformSurfaceCorner(facing, minX / 16.0, (minY + zOffsetMin) / 16.0),
                transformSurfaceCorner(facing, minX / 16.0, (maxY + zOffsetMax) / 16.0),
                transformSurfaceCorner(facing, maxX / 16.0, (minY + zOffsetMin) / 16.0),
                transformSurfaceCorner(facing, maxX / 16.0, (maxY + zOffsetMax) / 16.0)
        };
        double minWorldX = Double.POSITIVE_INFINITY;
        double minWorldZ = Double.POSITIVE_INFINITY;
        double maxWorldX = Double.NEGATIVE_INFINITY;
        double maxWorldZ = Double.NEGATIVE_INFINITY;
        for (double[] corner : corners) {
            minWorldX = Math.min(minWorldX, corner[0]);
            minWorldZ = Math.min(minWorldZ, corner[1]);
            maxWorldX = Math.max(maxWorldX, corner[0]);
            maxWorldZ = Math.max(maxWorldZ, corner[1]);
        }
        return new AABB(
                pos.getX() + minWorldX,
                pos.getY() + 0.75,
                pos.getZ() + minWorldZ,
                pos.getX() + maxWorldX,
                pos.getY() + 0.94,
                pos.getZ() + maxWorldZ);
    }

    @OnlyIn(Dist.CLIENT)
    private static DisplayBoardModule lookedAtBoard(AbstractPanelBlockEntity panel) {
        // Checks run in this order: a ray hit, then the cached board segment, then the module
        // selected by the local player. Ray hits and selected boards also refresh the cache.
        if (Minecraft.getInstance().player == null) {
            return null;
        }
        DisplayBoardModule rayHit = rayHitBoard(panel);
        if (rayHit != null) {
            rememberSelection(panel, rayHit);
            return rayHit;
        }
        int[] cached = CLIENT_SELECTED_SEGMENTS.get(panel.getBlockPos().asLong());
        // Without a ray hit, fall back to the last remembered board segment for this
        // panel, then to the player's selected module. A nixie tube the player looks at wins over
        // the remembered board.
        if (cached != null && cached.length >= 3 && cached[2] == 0 && lookedAtNixie(panel) == null) {
            for (var entry : panel.getModules()) {
                if (entry.getValue() instanceof DisplayBoardModule board
                        && board.getPos().x == cached[0]
                        && board.getPos().y == cached[1]) {
                    return board;
                }
            }
        }
        // getSelectedModules maps player UUIDs to module keys, so this reads the local player's
        // current choice.
        String selected = panel.getSelectedModules().get(Minecraft.getInstance().player.getUUID());
        Module module = panel.getModule(selected);
        if (module instanceof DisplayBoardModule board) {
            CLIENT_SELECTED_SEGMENTS.put(panel.getBlockPos().asLong(), new int[] {board.getPos().x, board.getPos().y, 0});
            return board;
        }
        return null;
    }

    @OnlyIn(Dist.CLIENT)
    private static DisplayBoardModule rayHitBoard(AbstractPanelBlockEntity panel) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return null;
        }
        Vec3 eye = player.getEyePosition(1.0f);
        Vec3 view = player.getViewVector(1.0f);
        DisplayBoardModule closest = null;
        double closestDistance = Double.POSITIVE_INFINITY;
        for (var entry : panel.getModules()) {
            if (!(entry.getValue() instanceof DisplayBoardModule board)) {
                continue;
            }
            Pair<Double, Vec3> hit = Module.clipModule(
                    panel,
                    board,
                    new Vec3(board.getPos().x / 16d, 0.75, board.getPos().y / 16d),
                    eye,
                    view,
                    1.0f);
            if (hit != null && hit.getA() < closestDistance) {
                closestDistance = hit.getA();
                closest = board;
            }
        }
        return closest;
    }

    /**
     * Public so other code can record a board choice. It replaces whatever entry, board or nixie,
     * is cached for the panel.
     */
    @OnlyIn(Dist.CLIENT)
    public static void rememberSelection(AbstractPanelBlockEntity panel, DisplayBoardModule board) {
        CLIENT_SELECTED_SEGMENTS.put(panel.getBlockPos().asLong(), new int[] {board.getPos().x, board.getPos().y, 0});
    }

    @OnlyIn(Dist.CLIENT)
    public static void rememberSelection(AbstractPanelBlockEntity panel, NixieTubeModule nixie) {
        CLIENT_SELECTED_SEGMENTS.put(panel.getBlockPos().asLong(), new int[] {nixie.getPos().x, nixie.getPos().y, 1});
    }

    /**
     * Follows the same pattern as lookedAtBoard for nixie tubes: a ray hit, then a cached kind-1
     * entry, then the player's selected module. Any nixie found by a hit or by selection is stored
     * back into the cache.
     */
    @OnlyIn(Dist.CLIENT)
    private static NixieTubeModule lookedAtNixie(AbstractPanelBlockEntity panel) {
        if (Minecraft.getInstance().player == null) {
            return null;
        }
        Vec3 eye = Minecraft.getInstance().player.getEyePosition(1.0f);
        Vec3 view = Minecraft.getInstance().player.getViewVector(1.0f);
        NixieTubeModule closest = null;
        double closestDistance = Double.POSITIVE_INFINITY;
        for (var entry : panel.getModules()) {
            if (!(entry.getValue() instanceof NixieTubeModule nixie)) {
                continue;
            }
            Pair<Double, Vec3> hit = Module.clipModule(
                    panel,
                    nixie,
                    new Vec3(nixie.getPos().x / 16d, 0.75, nixie.getPos().y / 16d),
                    eye,
                    view,
                    1.0f);
            if (hit != null && hit.getA() < closestDistance) {
                closestDistance = hit.getA();
                closest = nixie;
            }
        }
        if (closest != null) {
            rememberSelection(panel, closest);
        }
        if (closest != null) {
            return closest;
        }
        int[] cached = CLIENT_SELECTED_SEGMENTS.get(panel.getBlockPos().asLong());
        if (cached != null && cached.length >= 3 && cached[2] == 1) {
            for (var entry : panel.getModules()) {
                if (entry.getValue() instanceof NixieTubeModule nixie
                        && nixie.getPos().x == cached[0]
                        && nixie.getPos().y == cached[1]) {
                    return nixie;
                }
            }
        }
        var selected = panel.getModule(panel.getSelectedModules().get(Minecraft.getInstance().player.getUUID()));
        if (selected instanceof NixieTubeModule nixie) {
            rememberSelection(panel, nixie);
            return nixie;
        }
        return null;
    }

    /**
     * Maps a panel-local point (x across, z in depth, both 0 to 1) to block-relative world x and z
     * for the panel's facing. SOUTH keeps it, NORTH turns it 180 degrees, EAST and WEST turn it a
     * quarter turn in opposite directions, and any other facing keeps it. Example: EAST maps
     * (0.125, 0.4375) to (0.4375, 0.875).
     */
    private static double[] transformSurfaceCorner(Direction facing, double localX, double localZ) {
        return switch (facing) {
            case SOUTH -> new double[] { localX, localZ };
            case NORTH -> new double[] { 1.0 - localX, 1.0 - localZ };
            case EAST -> new double[] { localZ, 1.0 - localX };
            case WEST -> new double[] { 1.0 - localZ, localX };
            default -> new double[] { localX, localZ };
        };
    }

    /**
     * Returns null when the link targets something other than a panel block entity. Every caller
     * checks for that null before using the panel.
     */
    private static AbstractPanelBlockEntity panel(DisplayLinkContext context) {
        BlockEntity target = context.getTargetBlockEntity();
        return target instanceof AbstractPanelBlockEntity panel ? panel : null;
    }

    /**
     * Joins the parts' plain strings and upper-cases the whole, dropping all styling.
     */
    private static String flatten(List<MutableComponent> parts) {
        StringBuilder value = new StringBuilder();
        for (Component part : parts) {
            value.append(part.getString());
        }
        return value.toString().toUpperCase();
    }

    /**
     * Groups boards into horizontal runs. It sorts them by y then x, buckets them by y in that
     * order, and splits a bucket wherever a board's x is not the previous board's x plus its
     * rounded width. Example: boards at x 0 and 4, each 4 wide, then one at x 10 on the same row
     * give runs [0, 4] and [10]. Run order, y first then x, fixes which display lines each run
     * gets.
     */
    private static List<List<DisplayBoardModule>> rows(AbstractPanelBlockEntity panel) {
        Map<Integer, List<DisplayBoardModule>> byY = new LinkedHashMap<>();
        List<DisplayBoardModule> modules = new ArrayList<>();
        for (var entry : panel.getModules()) {
            if (entry.getValue() instanceof DisplayBoardModule board) {
                modules.add(board);
            }
        }
        modules.sort(Comparator.comparingInt((DisplayBoardModule m) -> m.getPos().y)
                .thenComparingInt(m -> m.getPos().x));
        for (DisplayBoardModule module : modules) {
            byY.computeIfAbsent(module.getPos().y, ignored -> new ArrayList<>()).add(module);
        }
        List<List<DisplayBoardModule>> connected = new ArrayList<>();
        for (List<DisplayBoardModule> sameY : byY.values()) {
            List<DisplayBoardModule> run = new ArrayList<>();
            // MIN_VALUE only seeds the loop: the first module always starts the run, because run
            // is still empty at that point.
            int expectedX = Integer.MIN_VALUE;
            for (DisplayBoardModule module : sameY) {
                if (!run.isEmpty() && module.getPos().x != expectedX) {
                    connected.add(run);
                    run = new ArrayList<>();
                }
                run.add(module);
                expectedX = module.getPos().x + (int) Math.round(module.getSize().x);
            }
            if (!run.isEmpty()) {
                connected.add(run);
            }
        }
        return connected;
    }

    /**
     * Builds nixie runs the same way as rows, except that rows are bucketed in the order
     * getModules yields them and only x is sorted within a bucket. Run order, and so each run's
     * line number, follows that iteration order rather than y.
     */
    private static List<List<NixieTubeModule>> nixieRows(AbstractPanelBlockEntity panel) {
        Map<Integer, List<NixieTubeModule>> byY = new LinkedHashMap<>();
        for (var entry : panel.getModules()) {
            if (entry.getValue() instanceof NixieTubeModule nixie) {
                byY.computeIfAbsent(nixie.getPos().y, ignored -> new ArrayList<>()).add(nixie);
            }
        }
        List<List<NixieTubeModule>> connected = new ArrayList<>();
        for (List<NixieTubeModule> sameY : byY.values()) {
            sameY.sort(Comparator.comparingInt(m -> m.getPos().x));
            List<NixieTubeModule> run = new ArrayList<>();
            int expectedX = Integer.MIN_VALUE;
            for (NixieTubeModule module : sameY) {
                if (!run.isEmpty() && module.getPos().x != expectedX) {
                    connected.add(run);
                    run = new ArrayList<>();
                }
                run.add(module);
                expectedX = module.getPos().x + (int) Math.round(module.getSize().x);
            }
            if (!run.isEmpty()) {
                connected.add(run);
            }
        }
        return connected;
    }
}
