// Stand-in for Create Radar's monitor screen, written from this mod's callers.
package com.happysg.radar.block.monitor;

import java.util.List;

import com.happysg.radar.block.radar.track.RadarTrack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * Lists the tracks of the monitor's display, one row each (the selected one red). Clicking a
 * row selects that track.
 */
public class MonitorScreen extends Screen {
    private static final int LEFT = 10;
    private static final int TOP = 24;
    private static final int ROW = 12;

    private final BlockPos controllerPos;

    public MonitorScreen(BlockPos controllerPos) {
        super(Component.translatable("create_radar.monitor"));
        this.controllerPos = controllerPos;
    }

    /** The monitor that draws the display: the one at the position, or the controller it names. */
    public MonitorBlockEntity getController() {
        Level level = Minecraft.getInstance().level;
        if (level == null || !(level.getBlockEntity(controllerPos) instanceof MonitorBlockEntity monitor)) {
            return null;
        }
        if (monitor.controller != null && level.getBlockEntity(monitor.controller) instanceof MonitorBlockEntity head) {
            return head;
        }
        return monitor;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, title.getString(), LEFT, 8, 0xFFFFFFFF);
        MonitorBlockEntity controller = getController();
        if (controller == null) {
            return;
        }
        List<RadarTrack> tracks = controller.cachedTracks;
        for (int i = 0; i < tracks.size(); i++) {
            RadarTrack track = tracks.get(i);
            boolean selected = track.id().equals(controller.selectedEntity);
            graphics.drawString(font, track.id(), LEFT, TOP + i * ROW, selected ? 0xFFFF3333 : 0xFF33FF33);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        MonitorBlockEntity controller = getController();
        if (controller == null || mouseY < TOP) {
            return false;
        }
        int row = (int) ((mouseY - TOP) / ROW);
        if (row >= controller.cachedTracks.size()) {
            return false;
        }
        MonitorSelectionPacket.send(controllerPos, controller.cachedTracks.get(row).id());
        return true;
    }
}
