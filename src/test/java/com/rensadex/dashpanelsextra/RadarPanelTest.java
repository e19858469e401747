/*
 * Checks the radar panel module fed by Create Radar blocks: a radar with two tracks, a network
 * filterer linked to it, and a data link item bound to that filterer and used on the panel.
 * filterer builds the radar side and returns the filterer's position, and dataLink makes the item.
 * feed renders the panel and returns its translucent vertices, and redVertices counts those drawn
 * red. One test follows the tracks into the module data, then through power, the dimmed feed and
 * target selection on the monitor screen; the other covers a data link with no filterer.
 */
package com.rensadex.dashpanelsextra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.happysg.radar.RadarStandIn;
import com.happysg.radar.block.behavior.networks.NetworkFiltererBlockEntity;
import com.happysg.radar.block.monitor.MonitorScreen;
import com.happysg.radar.block.radar.RadarBlockEntity;
import com.happysg.radar.block.radar.track.RadarTrack;
import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.List;

import moth.boxxed.panels.api.module.Module;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Game;

/** A radar panel linked through a Create Radar data link placed on the panel. */
class RadarPanelTest {
    private static BlockPos filterer(BlockPos panel) {
        // The radar and the filterer are placed at offsets (2, 0, 1) and (2, 0, 2) from the panel.
        BlockPos radarPos = panel.offset(2, 0, 1);
        BlockPos filtererPos = panel.offset(2, 0, 2);
        Game.serverLevel().setBlock(radarPos, RadarStandIn.RADAR.get().defaultBlockState(), Block.UPDATE_ALL);
        Game.serverLevel().setBlock(filtererPos, RadarStandIn.NETWORK_FILTERER.get().defaultBlockState(), Block.UPDATE_ALL);
        List<RadarTrack> tracks = ((RadarBlockEntity) Game.serverLevel().getBlockEntity(radarPos)).getTracks();
        // One track is 10 blocks from the radar and one 500 blocks away; the far one lies outside
        // the drawn range, so only one blip appears.
        tracks.add(new RadarTrack("zombie", Vec3.atCenterOf(radarPos).add(10, 0, 0), Vec3.ZERO, 0L));
        tracks.add(new RadarTrack("far", Vec3.atCenterOf(radarPos).add(500, 0, 0), Vec3.ZERO, 0L));
        ((NetworkFiltererBlockEntity) Game.serverLevel().getBlockEntity(filtererPos)).linkRadar(radarPos);
        return filtererPos;
    }

    private static ItemStack dataLink(BlockPos filterer) {
        ItemStack stack = new ItemStack(RadarStandIn.DATA_LINK_ITEM.get());
        // With null the item carries no SelectedFiltererPos tag, which is the case where the link
        // cannot be placed.
        if (filterer != null) {
            CompoundTag tag = new CompoundTag();
            tag.put("SelectedFiltererPos", NbtUtils.writeBlockPos(filterer));
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return stack;
    }

    private static List<BufferBuilder.Vertex> feed(BlockPos panel) {
        MultiBufferSource.BufferSource buffers = TestGame.render(panel);
        BufferBuilder feed = buffers.pending.get(RenderType.translucent());
        // No translucent buffer means nothing was drawn, and that is returned as an empty list.
        return feed == null ? List.of() : feed.vertices;
    }

    /** A click off the screen starts the power button's hold; letting go without a drag toggles power. */
    private static void tapPower(BlockPos panel) {
        TestGame.use(panel, 2, 2);
        Game.releaseUse();
    }

    private static long redVertices(List<BufferBuilder.Vertex> vertices) {
        // A vertex counts as red when its red byte (bits 16 to 23) exceeds its green byte (bits 8
        // to 15); e.g. 0xFFFF0000 gives 255 > 0.
        return vertices.stream().filter(v -> (v.color >> 16 & 0xFF) > (v.color >> 8 & 0xFF)).count();
    }

    // Jobs 28 and 33 (the monitor screen's controller and target selection).
    @Test
    void dataLinkOnThePanelFeedsTracksAndTheScreenSelectsATarget() {
        BlockPos panel = TestGame.newPanel();
        Module radar = TestGame.place(panel, DashPanelsExtra.RADAR_PANEL.get(), 2, 2);
        BlockPos filterer = filterer(panel);

        // Using the bound data link on cell (10, 10) places a data link block on the panel's top.
        TestGame.use(panel, 10, 10, dataLink(filterer));
        assertInstanceOf(com.happysg.radar.block.datalink.DataLinkBlockEntity.class,
                Game.serverLevel().getBlockEntity(panel.relative(net.minecraft.core.Direction.UP)), "the data link is placed on the panel's top");
        // Four server ticks let the link carry the tracks into the module data.
        for (int i = 0; i < 4; i++) {
            TestGame.tick();
        }
        CompoundTag data = TestGame.data(radar);
        assertTrue(data.getBoolean("radar_linked"));
        // Both tracks, the far one included, reach the module data; the range cut only happens
        // when drawing.
        assertEquals(2, data.getList("radar_tracks", 10).size());

        tapPower(panel);
        assertTrue(TestGame.data(radar).getBoolean("radar_powered"));

        List<BufferBuilder.Vertex> shown = feed(panel);
        // 12 vertices make three quads of four: the screen, the sweep and the single in-range
        // blip.
        assertEquals(12, shown.size(), "screen, sweep and one blip: the far track is out of range");
        assertEquals(0, redVertices(shown));
        // 170 is 255 * 10 / 15, so the brightest green channel shows the brightness setting
        // scaling the colours.
        assertEquals(170, shown.stream().mapToInt(v -> v.color >> 8 & 0xFF).max().orElse(0), "brightness 10 of 15 dims the feed");

        // A use on the screen area opens the MonitorScreen instead of starting the power hold.
        TestGame.use(panel, 4, 5); // on the screen
        MonitorScreen screen = assertInstanceOf(MonitorScreen.class, Minecraft.getInstance().screen);
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), new MultiBufferSource.BufferSource());
        screen.render(graphics, 0, 0, 0.0F);
        GuiGraphics.Drawn row = graphics.drawn.stream().filter(drawn -> drawn.what().equals("zombie")).findFirst().orElseThrow();
        // Clicking one pixel inside the zombie row selects that track, which is sent to the module
        // and to the filterer.
        screen.mouseClicked(row.x() + 1, row.y() + 1, 0);
        Minecraft.getInstance().setScreen(null);

        assertEquals("zombie", TestGame.data(radar).getString("radar_selected_target"));
        assertEquals("zombie", ((NetworkFiltererBlockEntity) Game.serverLevel().getBlockEntity(filterer)).getSelectedTarget().id());
        // Once selected, the blip's four vertices pass the red test.
        assertEquals(4, redVertices(feed(panel)), "the selected blip is drawn red");
    }

    // Job 28.
    @Test
    void dataLinkWithoutAFiltererIsNotPlacedAndAnUnlinkedPanelShowsNoRadar() {
        BlockPos panel = TestGame.newPanel();
        Module radar = TestGame.place(panel, DashPanelsExtra.RADAR_PANEL.get(), 2, 2);
        // Without a bound filterer the use fails and the block above the panel stays air.
        assertEquals(InteractionResult.FAIL, TestGame.use(panel, 10, 10, dataLink(null)));
        assertTrue(Game.serverLevel().getBlockState(panel.relative(net.minecraft.core.Direction.UP)).isAir());

        tapPower(panel);
        assertTrue(TestGame.data(radar).getBoolean("radar_powered"));
        TestGame.render(panel);
        // Powered but unlinked, the panel draws only the text No Radar.
        assertEquals(List.of("No Radar"), Minecraft.getInstance().font.drawn.stream().map(drawn -> drawn.text()).toList());
    }
}
