/*
 * Adds a pencil mode to the panel screen for drawing on a 16-column, 12-row pixel grid over the
 * content area. Each frame the drawing is rendered, and while the pencil is on the left and right
 * buttons are polled through GLFW so that a held button keeps extending a stroke. Clicks arrive
 * through mouseClicked and always begin a new stroke. The pencil is toggled through writeName
 * while no module is selected. Left writes true into a cell and right writes false, and each
 * accepted cell is sent to the server.
 */
package com.rensadex.dashpanelsextra.mixin.client;

import com.rensadex.dashpanelsextra.drawing.PanelDrawingAccess;
import com.rensadex.dashpanelsextra.drawing.PanelDrawingData;
import com.rensadex.dashpanelsextra.drawing.PanelDrawingRenderer;
import com.rensadex.dashpanelsextra.network.PanelDrawingPixelPacket;

import moth.boxxed.panels.content.panel.PanelBlockEntity;
import moth.boxxed.panels.content.panel.screen.PanelMenu;
import moth.boxxed.panels.content.panel.screen.PanelScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PanelScreen.class)
public abstract class PanelScreenPencilMixin extends AbstractContainerScreen<PanelMenu> {
    private static final int PENCIL_BUTTON_X_OFFSET = 123;
    private static final int PENCIL_BUTTON_Y_OFFSET = 9;
    private static final int PENCIL_BUTTON_SIZE = 18;

    @Shadow private Rect2i contentArea;
    @Shadow private String selectedModule;

    private boolean dashpanelsextra$pencilEnabled;
    /**
     * Integer.MIN_VALUE marks that no stroke is in progress, so the next cell is drawn alone
     * instead of joined by a line.
     */
    private int dashpanelsextra$lastX = Integer.MIN_VALUE, dashpanelsextra$lastY = Integer.MIN_VALUE;

    private PanelScreenPencilMixin(PanelMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Inject(method = "render", at = @At(value = "INVOKE", target = "Lmoth/boxxed/panels/content/panel/screen/PanelScreen;renderDraggingModule(Lnet/minecraft/client/gui/GuiGraphics;II)V", shift = At.Shift.BEFORE))
    private void dashpanelsextra$renderDrawing(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Runs just before the renderDraggingModule call in render.
        if (this.menu.holder instanceof PanelDrawingAccess access)
            PanelDrawingRenderer.renderGui(access.dashpanelsextra$getDrawing(), graphics, this.contentArea, 12);
        if (dashpanelsextra$pencilEnabled) {
            long panelWindow = this.minecraft.getWindow().getWindow();
            // mouseClicked fires only on press, so the held state is read here every frame to
            // continue a drag.
            boolean leftDown = GLFW.glfwGetMouseButton(panelWindow, GLFW.GLFW_MOUSE_BUTTON_LEFT)
                    == GLFW.GLFW_PRESS;
            boolean rightDown = GLFW.glfwGetMouseButton(panelWindow, GLFW.GLFW_MOUSE_BUTTON_RIGHT)
                    == GLFW.GLFW_PRESS;
            if (leftDown || rightDown)
                dashpanelsextra$handleDraw(mouseX, mouseY, leftDown ? 0 : 1, false);
            else {
                // Releasing both buttons ends the stroke.
                dashpanelsextra$lastX = Integer.MIN_VALUE;
                dashpanelsextra$lastY = Integer.MIN_VALUE;
            }
            dashpanelsextra$renderPreview(graphics, mouseX, mouseY, rightDown && !leftDown);
            if (dashpanelsextra$isHoveringPencilButton(mouseX, mouseY))
                graphics.renderTooltip(this.font, Component.translatable("tooltip.dashpanelsextra.pencil_mode"), mouseX, mouseY);
        }
    }

    /**
     * With no module selected, writeName becomes the pencil toggle and is cancelled so its own
     * body never runs; otherwise it runs as usual.
     */
    @Inject(method = "writeName", at = @At("HEAD"), cancellable = true)
    private void dashpanelsextra$togglePencilWhenNoModuleSelected(CallbackInfo ci) {
        if (!this.selectedModule.isEmpty()) return;
        this.dashpanelsextra$pencilEnabled = !this.dashpanelsextra$pencilEnabled;
        // Toggling in either direction drops any stroke in progress.
        this.dashpanelsextra$lastX = this.dashpanelsextra$lastY = Integer.MIN_VALUE;
        ci.cancel();
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void dashpanelsextra$drawClicked(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        // Setting true consumes the click so the screen's own handler is skipped; otherwise
        // mouseClicked continues normally.
        if (dashpanelsextra$handleDraw(mouseX, mouseY, button, true)) cir.setReturnValue(true);
    }

    /** Returns true when the input was used for drawing */
    private boolean dashpanelsextra$handleDraw(double mouseX, double mouseY, int button, boolean freshClick) {
        // Drawing needs the pencil on, no module selected, and the left (0) or right (1) button.
        if (!this.dashpanelsextra$pencilEnabled || !this.selectedModule.isEmpty()
                || (button != 0 && button != 1)) return false;
        // Maps screen coordinates onto the 16x12 drawing grid. For example, with contentArea at
        // x=10 and width 160, mouseX 55 gives (45)*16/160 = 4.5, which floors to column 4, and a
        // point left of the grid floors to -1.
        int pixelX = (int) Math.floor((mouseX - this.contentArea.getX()) * PanelDrawingData.WIDTH / this.contentArea.getWidth());
        // Rows use the literal 12, matching the 12 passed to the renderer.
        int pixelY = (int) Math.floor((mouseY - this.contentArea.getY()) * 12.0 / this.contentArea.getHeight());
        if (!PanelDrawingData.inside(pixelX, pixelY)) {
            // Leaving the grid ends the stroke, so coming back in starts a new one.
            this.dashpanelsextra$lastX = this.dashpanelsextra$lastY = Integer.MIN_VALUE;
            return false;
        }
        boolean value = button == 0;
        // A fresh click always draws one cell, so it never joins a line to the last cell of an
        // earlier stroke.
        if (freshClick || this.dashpanelsextra$lastX == Integer.MIN_VALUE)
            dashpanelsextra$drawPixel(pixelX, pixelY, value);
        else
            dashpanelsextra$drawLine(this.dashpanelsextra$lastX, this.dashpanelsextra$lastY, pixelX, pixelY, value);
        this.dashpanelsextra$lastX = pixelX;
        this.dashpanelsextra$lastY = pixelY;
        return true;
    }

    /** Shows the would-be pixel under the cursor */
    private void dashpanelsextra$renderPreview(GuiGraphics graphics, int mouseX, int mouseY, boolean erasing) {
        if (!this.selectedModule.isEmpty()) return;
        // Integer division here truncates toward zero, so a cursor slightly left of or above the
        // grid yields 0, where handleDraw's floor yields -1.
        int pixelX = (mouseX - this.contentArea.getX()) * PanelDrawingData.WIDTH / this.contentArea.getWidth();
        int pixelY = (mouseY - this.contentArea.getY()) * 12 / this.contentArea.getHeight();
        PanelDrawingRenderer.renderGuiPreview(graphics, this.contentArea, pixelX, pixelY, erasing, 12);
    }

    private boolean dashpanelsextra$isHoveringPencilButton(int mouseX, int mouseY) {
        int x = this.leftPos + PENCIL_BUTTON_X_OFFSET;
        int y = this.topPos + PENCIL_BUTTON_Y_OFFSET;
        // Half-open bounds: an 18-pixel square starting 123 right of and 9 below the screen's
        // top-left corner.
        return mouseX >= x && mouseX < x + PENCIL_BUTTON_SIZE
                && mouseY >= y && mouseY < y + PENCIL_BUTTON_SIZE;
    }

    /**
     * Bresenham line walk, drawing both ends. From (0,0) to (3,1): dx=3, dy=1, err=2; the steps
     * give cells (0,0), (1,0), (2,1), (3,1), then the loop stops on reaching the end.
     */
    private void dashpanelsextra$drawLine(int x, int y, int x1, int y1, boolean value) {
        int dx = Math.abs(x1 - x), dy = Math.abs(y1 - y);
        int sx = x < x1 ? 1 : -1, sy = y < y1 ? 1 : -1, err = dx - dy;
        while (true) {
            dashpanelsextra$drawPixel(x, y, value);
            if (x == x1 && y == y1) break;
            int e2 = 2 * err;
            if (e2 > -dy) { err -= dy; x += sx; }
            if (e2 < dx) { err += dx; y += sy; }
        }
    }

    private void dashpanelsextra$drawPixel(int x, int y, boolean value) {
        PanelBlockEntity holder = this.menu.holder;
        // A packet goes out only when set returns true, and nothing happens when the holder has no
        // drawing.
        if (holder instanceof PanelDrawingAccess access && access.dashpanelsextra$getDrawing().set(x, y, value))
            PacketDistributor.sendToServer(
                    new PanelDrawingPixelPacket(holder.getBlockPos(), x, y, value));
    }
}
