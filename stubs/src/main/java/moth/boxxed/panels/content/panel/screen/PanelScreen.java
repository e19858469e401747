// Stand-in for the base panels mod's PanelScreen, written from this mod's callers.
package moth.boxxed.panels.content.panel.screen;

import java.util.Map;

import moth.boxxed.panels.api.module.Module;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The panel's screen: its content area shows the panel's 16 x 12 cells at 10 pixels each, a click
 * there selects the module under it (or none: ""), and the name button at (123, 9) runs writeName.
 * The stand-in moves no modules and has no name box, so nothing is dragged or renamed.
 */
public class PanelScreen extends AbstractContainerScreen<PanelMenu> {
    private static final int CELL = 10;

    private Rect2i contentArea = new Rect2i(0, 0, 16 * CELL, 12 * CELL);
    private String selectedModule = "";

    public PanelScreen(PanelMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        super.init();
        contentArea = new Rect2i(leftPos + 8, topPos + 30, 16 * CELL, 12 * CELL);
        addRenderableWidget(Button.builder(Component.translatable("screen.dashpanels.name"), button -> writeName())
                .bounds(leftPos + 123, topPos + 9, 18, 18).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderDraggingModule(graphics, mouseX, mouseY);
    }

    /** Draws the module being dragged: none in the stand-in. */
    private void renderDraggingModule(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /** Writes the name box into the selected module: the stand-in has no name box. */
    private void writeName() {
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = (int) Math.floor((mouseX - contentArea.getX()) * 16.0 / contentArea.getWidth());
        int y = (int) Math.floor((mouseY - contentArea.getY()) * 12.0 / contentArea.getHeight());
        if (x < 0 || y < 0 || x >= 16 || y >= 12 || menu.holder == null) return super.mouseClicked(mouseX, mouseY, button);
        selectedModule = "";
        for (Map.Entry<String, Module> entry : menu.holder.getModules()) {
            Module module = entry.getValue();
            double localX = x - module.getPos().x;
            double localY = y - module.getPos().y;
            if (module.getShape().getBoxes().stream().anyMatch(box -> box.contains(localX, localY))) {
                selectedModule = entry.getKey();
            }
        }
        return true;
    }
}
