/*
 * Places Create display boards and nixie tubes on a fresh panel, writes text into them with a
 * clipboard item or a display link, and reads back each module's data. The clipboard helper builds
 * the page data the panel reads. The board, upper and lower helpers wrap placement and the
 * "character" and "lower_character" reads. The link helper sets up a display link aimed at the
 * panel, whose send and provideStats calls then reach the boards and tubes. The last test aims a
 * display link item and checks the width of the outline the client shows.
 */
package com.rensadex.dashpanelsextra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.simibubi.create.CreateStandIn;
import com.simibubi.create.api.behaviour.display.DisplayTarget;
import com.simibubi.create.content.redstone.displayLink.ClickToLinkBlockItem;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkBlockEntity;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.List;
import java.util.stream.Collectors;

import moth.boxxed.panels.api.module.Module;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Game;

/** Display boards written by Create's clipboard and by a display link, and nixie rows reached by the link. */
class DisplayBoardTest {
    /**
     * Builds one page holding one entry. A newline inside the text stays in that single entry, so
     * the clipboard test depends on the panel keeping only the first line.
     */
    private static ItemStack clipboard(String text) {
        CompoundTag entry = new CompoundTag();
        entry.putString("Text", text);
        ListTag entries = new ListTag();
        entries.add(entry);
        CompoundTag page = new CompoundTag();
        page.put("Entries", entries);
        ListTag pages = new ListTag();
        pages.add(page);
        CompoundTag tag = new CompoundTag();
        tag.put("Pages", pages);
        ItemStack stack = new ItemStack(CreateStandIn.CLIPBOARD.get());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * Boards are four cells wide in these tests, so boards at x 0 and 4 touch and x 9 leaves a
     * gap.
     */
    private static Module board(BlockPos panel, int x, int y) {
        return TestGame.place(panel, CreateStandIn.DISPLAY_BOARD.get(), x, y);
    }

    private static String upper(Module module) {
        return TestGame.data(module).getString("character");
    }

    private static String lower(Module module) {
        return TestGame.data(module).getString("lower_character");
    }

    /**
     * The link sits two blocks along z from the panel. The cast assumes setBlock created a display
     * link block entity there.
     */
    private static DisplayLinkBlockEntity link(BlockPos panel) {
        BlockPos pos = panel.offset(0, 0, 2);
        Game.serverLevel().setBlock(pos, CreateStandIn.DISPLAY_LINK.get().defaultBlockState(), Block.UPDATE_ALL);
        DisplayLinkBlockEntity link = (DisplayLinkBlockEntity) Game.serverLevel().getBlockEntity(pos);
        // Without a target position, send and provideStats would not reach the panel.
        link.setTargetPosition(panel);
        return link;
    }

    // Job 20.
    @Test
    void clipboardFillsTheJoinedRowAndAnEmptyHandClearsTheClickedLine() {
        BlockPos panel = TestGame.newPanel();
        Module first = board(panel, 0, 0);
        Module second = board(panel, 4, 0);
        // The assertions treat first and second as one joined run of eight letters, while apart
        // stays on its own.
        Module apart = board(panel, 9, 0);

        // Cell (1, 3) is in first's upper row. "hello world" is uppercased and split four letters
        // a board, and the ninth letter onward is dropped.
        TestGame.use(panel, 1, 3, clipboard("hello world\nnot this line"));
        assertEquals(List.of("HELL", "O WO", " "), List.of(upper(first), upper(second), upper(apart)));
        TestGame.render(panel);
        assertEquals("HELLO WO", Minecraft.getInstance().font.drawn.stream()
                .map(drawn -> drawn.text()).collect(Collectors.joining()), "the client shows the synced text");
        // Cells sit 4 pixels into the panel; the upper line is drawn over the clicked cell's row.
        assertEquals(3, (int) (Minecraft.getInstance().font.drawn.getFirst().z() * 16 - 4));

        // Row 1 of the board at x 9 is its front half, so the text goes to the lower line of that
        // separate board only.
        TestGame.use(panel, 10, 1, clipboard("ab"));
        assertEquals("AB", lower(apart), "the front half of a board takes the lower line");
        assertEquals(" ", lower(first));

        // An empty hand on cell (5, 3) hits second's upper row and blanks the upper line of the
        // whole run, while apart's lower line keeps "AB".
        TestGame.use(panel, 5, 3);
        assertEquals(List.of(" ", " ", "AB"), List.of(upper(first), upper(second), lower(apart)));
    }

    // Jobs 20 and 17 (nixie text from a display link).
    @Test
    void displayLinkWritesBoardLinesThenNixieRows() {
        BlockPos panel = TestGame.newPanel();
        Module first = board(panel, 0, 0);
        Module second = board(panel, 4, 0);
        Module tube = TestGame.place(panel, CreateStandIn.NIXIE_TUBE.get(), 0, 6);
        Module tube2 = TestGame.place(panel, CreateStandIn.NIXIE_TUBE.get(), 6, 6);
        DisplayLinkBlockEntity link = link(panel);

        link.send(List.of(Component.literal("hello world"), Component.literal("ab")));
        assertEquals(List.of("HELL", "O WO", "AB", " "), List.of(upper(first), upper(second), lower(first), lower(second)));
        assertEquals("00", TestGame.data(tube).getString("characters"), "board lines leave the nixies alone");
        link.targetLine = 1; // starting on a run's second line: only the lower line is written
        link.send(List.of(Component.literal("cd"), Component.literal("ef")));
        assertEquals(List.of("HELL", "CD"), List.of(upper(first), lower(first)));

        link.targetLine = 2; // one board run has lines 0 and 1, so line 2 is the first nixie row
        // The two tubes take two characters each, so "12345" becomes "12" and "34" and the fifth
        // character has nowhere to go.
        link.send(List.of(Component.literal("12345")));
        assertEquals(List.of("12", "34"), List.of(TestGame.data(tube).getString("characters"), TestGame.data(tube2).getString("characters")));
        assertEquals("HELL", upper(first));

        DisplayTargetStats stats = DisplayTarget.get(Game.serverLevel(), panel)
                .provideStats(new DisplayLinkContext(Game.serverLevel(), link));
        assertEquals(List.of(3, 4), List.of(stats.maxRows(), stats.maxColumns()));
        link.targetLine = 0;
        stats = DisplayTarget.get(Game.serverLevel(), panel).provideStats(new DisplayLinkContext(Game.serverLevel(), link));
        assertEquals(8, stats.maxColumns(), "a run of two boards is eight letters wide");
    }

    // Job 33 (the display link outline).
    @Test
    void displayLinkOutlineFollowsTheAimedRunOnTheSamePanel() {
        // A two-board run in row 0 and a lone board in row 6, all on one panel block.
        BlockPos panel = TestGame.newPanel();
        board(panel, 0, 0);
        board(panel, 4, 0);
        board(panel, 0, 6);
        ItemStack linkItem = new ItemStack(CreateStandIn.DISPLAY_LINK_ITEM.get());
        // clientTick reads this hit result to find the aimed panel.
        Minecraft.getInstance().hitResult = new BlockHitResult(Vec3.atCenterOf(panel), Direction.UP, panel, false);

        TestGame.use(panel, 1, 1, linkItem);
        ClickToLinkBlockItem.clientTick();
        AABB wide = ClickToLinkBlockItem.shownOutline();
        // Sixteen cells a block, so the eight-cell run is 0.5 wide, one board is 0.25, and the
        // tube at x 8 is 0.375 (six cells).
        assertEquals(0.5, wide.maxX - wide.minX, 1e-9, "the whole two-board run is outlined");

        TestGame.use(panel, 1, 7, linkItem);
        ClickToLinkBlockItem.clientTick();
        AABB single = ClickToLinkBlockItem.shownOutline();
        assertEquals(0.25, single.maxX - single.minX, 1e-9, "aiming at another run on the same block moves the outline");

        TestGame.place(panel, CreateStandIn.NIXIE_TUBE.get(), 8, 6);
        TestGame.use(panel, 9, 7, linkItem);
        ClickToLinkBlockItem.clientTick();
        AABB nixie = ClickToLinkBlockItem.shownOutline();
        assertEquals(0.375, nixie.maxX - nixie.minX, 1e-9, "a nixie tube aimed at wins over the board remembered before");
        // Cleared so later tests don't see a stale aim.
        Minecraft.getInstance().hitResult = null;
    }
}
