/*
 * Drives client screens in the shared game: the mod's config screen built by its registered config
 * screen factory, the HUD overlay drawn by posting RenderGuiEvent.Post, and the panel overview
 * opened from a panel view module and the Y key. Checks read ClientConfig values, the text and
 * textures recorded in GuiGraphics.drawn, which screen is open, and server or client module data.
 */
package com.rensadex.dashpanelsextra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.TestGame;
import com.rensadex.dashpanelsextra.config.ClientConfig;

import java.util.List;

import moth.boxxed.panels.api.module.Module;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;
import standin.Launcher;

/** The client's config screen, status overlay and panel overview. */
class ClientScreensTest {
    // Job 30.
    @Test
    void configScreenAppliesCancelsAndResetsOverlayPlacement() {
        TestGame.newPanel();
        Screen mods = new Screen(Component.literal("Mods")) { };
        // Sliders span x 100..380 (track 104..376): Horizontal at y 38, Size at y 86; Apply, Reset, Cancel at y 114.
        Screen screen = openConfig(mods);
        // x 104 + 272 * 0.75 = 308 is three quarters along the Horizontal track; after Apply this
        // is saved as xOffset 100.
        screen.mouseClicked(104 + 272 * 0.75, 48, 0);
        // The right end of the Size track; after Apply this is saved as scalePercent 200.
        screen.mouseClicked(376, 96, 0);
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), new MultiBufferSource.BufferSource());
        // This frame is drawn before Apply, so the preview reflects unsaved edits: the left tile
        // sits at (480 - 432) / 2 - 16 + 100 = 108.
        screen.render(graphics, 0, 0, 0.0F);
        // Apply saves the values and returns to the parent screen.
        screen.mouseClicked(100, 120, 0);
        assertSame(mods, Minecraft.getInstance().screen);
        assertEquals(List.of(100, 0, 200), List.of(ClientConfig.xOffset(), ClientConfig.yOffset(), ClientConfig.scalePercent()));
        // The preview shows the unsaved edits: the left tile (256 x 1.0 wide) moved 100 right.
        assertTrue(graphics.drawn.stream().anyMatch(drawn -> drawn.what().endsWith("mini_panel/left.png")
            && drawn.x() == (480 - 144 * 3) / 2 - 16 + 100 && drawn.width() == 256));

        // Reset opens another screen; its button at x 300 backs out and leaves xOffset at 100.
        openConfig(mods).mouseClicked(200, 120, 0);
        Minecraft.getInstance().screen.mouseClicked(300, 120, 0);
        assertEquals(100, ClientConfig.xOffset());

        // Choosing x 100 on the screen opened by Reset restores the defaults 0, 0 and 100.
        openConfig(mods).mouseClicked(200, 120, 0);
        Minecraft.getInstance().screen.mouseClicked(100, 120, 0);
        assertEquals(List.of(0, 0, 100), List.of(ClientConfig.xOffset(), ClientConfig.yOffset(), ClientConfig.scalePercent()));
        // Closing the screen keeps later tests from starting with it open.
        Minecraft.getInstance().setScreen(null);
    }

    // Jobs 2 (the status overlay) and 25.
    @Test
    void statusOverlayShowsRadioTapThenFades() throws InterruptedException {
        BlockPos panel = TestGame.newPanel();
        TestGame.place(panel, DashPanelsExtra.RADIO_MODULE.get(), 0, 0);
        TestGame.use(panel, 0, 0);
        // Ends the hold that began with the use, as a real release would.
        Game.releaseUse();

        GuiGraphics shown = renderHud();
        assertTrue(shown.drawn.stream().anyMatch(drawn -> drawn.what().equals("FREQ: 88.0 FM") && drawn.color() == 0xAAFFFFFF));
        assertTrue(shown.drawn.stream().anyMatch(drawn -> drawn.what().equals("ON") && drawn.color() == 0xAA55FF55));
        // After 1.25 seconds the "ON" text has faded out of the overlay.
        Thread.sleep(1250);
        assertTrue(renderHud().drawn.stream().noneMatch(drawn -> drawn.what().equals("ON")));
    }

    // Jobs 5 (the panel view click) and 30.
    @Test
    void panelViewClickShowsOverviewThatYControlsAndRightClickUsesModulesWithinReach() throws InterruptedException {
        BlockPos panel = TestGame.newPanel();
        Module toggle = TestGame.place(panel, DashPanelsExtra.LONG_SWITCH.get(), 2, 2);
        // Places a panel view module at 12,8, clicks it and waits out the slide-in.
        TestGame.showOverview(panel);
        assertTrue(renderHud().drawn.stream().anyMatch(drawn -> drawn.what().equals("Press Y to control panel")));

        Game.pressKey(GLFW.GLFW_KEY_Y);
        assertInstanceOf(PanelOverviewScreen.class, Minecraft.getInstance().screen);
        // Cell 3,2 maps to 204 + 3.5 * 4.5 = 219.75 by 194 + 2.5 * 4.5 = 205.25, inside the switch
        // placed at 2,2.
        double[] cell = TestGame.overviewCell(3, 2);
        // Button 1 is a right-click; it turns the switch on in both the server and the client
        // copy.
        Game.click(cell[0], cell[1], 1);
        assertTrue(TestGame.data(toggle).getBoolean("active") && TestGame.data(TestGame.client(toggle)).getBoolean("active"));
        // At 70 blocks the second right-click is refused, so the switch stays on instead of
        // turning off.
        Game.movePlayer(panel.getX() + 70, panel.getY(), panel.getZ(), 0.0F, 0.0F);
        Game.click(cell[0], cell[1], 1);
        assertTrue(TestGame.data(toggle).getBoolean("active"), "a player over 64 blocks away can't use it");

        TestGame.closeOverview();
        assertNull(Minecraft.getInstance().screen);
    }

    private static Screen openConfig(Screen parent) {
        ModContainer container = Launcher.container("dashpanelsextra");
        // orElseThrow fails the test if the mod registers no config screen factory.
        Minecraft.getInstance().setScreen(container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
            .createScreen(container, parent));
        return Minecraft.getInstance().screen;
    }

    private static GuiGraphics renderHud() {
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), new MultiBufferSource.BufferSource());
        // Every registered HUD handler draws into this fresh GuiGraphics, which the caller then
        // inspects.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return graphics;
    }
}
