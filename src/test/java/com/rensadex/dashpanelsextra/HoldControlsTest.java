/*
 * Exercises the controls driven by a hold: TestGame.use on a module starts a client hold,
 * Game.moveMouse drags it, and the resulting values show up in the server module's data.
 * ModuleHoldInteractionManager.stop ends the hold. Some modules keep their value when it ends and
 * others return to centre. Also covers the scroll wheel driven from the panel overview, its hover
 * HUD text, and how an old save converts. Signals are read back either from module data or from a
 * nixie tube bound by cable.
 */
package com.rensadex.dashpanelsextra;

import static com.rensadex.dashpanelsextra.TestGame.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rensadex.dashpanelsextra.client.ScrollWheelHoverOverlay;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.module.interaction.ModuleHoldInteractionManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

/** The hold-driven controls: a click starts the client hold, drags reach the server module's setNum. */
class HoldControlsTest {
    /**
     * Ends any hold a failed test left running, so the shared client hold doesn't carry into the
     * next test.
     */
    @AfterEach
    void endHolds() {
        ModuleHoldInteractionManager.stop();
    }

    // Job 11.
    @Test
    void throttleDragSetsSignalTwentyPixelsAStepAndOneHoldAtATime() {
        BlockPos panel = TestGame.newPanel();
        Module throttle = TestGame.place(panel, DashPanelsExtra.THROTTLE_QUADRANT.get(), 1, 1);
        Module other = TestGame.place(panel, DashPanelsExtra.THROTTLE_QUADRANT.get(), 8, 1);
        // The hold object is shared by every throttle quadrant.
        var hold = DashPanelsExtraClient.THROTTLE_QUADRANT_HOLD;

        TestGame.use(panel, 2, 2);
        assertTrue(hold.isActive());
        // 100 pixels up at twenty pixels a step gives 5. The later 1000 pixels stop at 15.
        Game.moveMouse(0, -100);
        assertEquals(5, data(throttle).getInt("signal"));
        Game.moveMouse(0, -1000);
        assertEquals(15, data(throttle).getInt("signal"));

        // A second throttle can't take the shared hold while it runs.
        TestGame.use(panel, 9, 2);
        // Twenty pixels down take the first throttle back one step. The second throttle never got
        // the hold.
        Game.moveMouse(0, 20);
        assertEquals(14, data(throttle).getInt("signal"));
        assertEquals(0, data(other).getInt("signal"));

        ModuleHoldInteractionManager.stop();
        assertFalse(hold.isActive());
        // Ending the hold keeps the throttle's last signal.
        assertEquals(14, data(throttle).getInt("signal"));
    }

    // Job 12.
    @Test
    void selectorRodAndSwitchDragsWrapAroundTheirPositionsAndLightTheirLastOutputs() {
        BlockPos panel = TestGame.newPanel();
        Module rod = TestGame.place(panel, DashPanelsExtra.SELECTOR_ROD.get(), 1, 1);
        Module selector = TestGame.place(panel, DashPanelsExtra.SELECTOR_SWITCH.get(), 6, 1);
        Module bulb = TestGame.place(panel, DashPanelsExtra.NUB_INDICATOR_BULB.get(), 12, 1);
        // All three cables feed the bulb, which lights when the selector's position_5 output or
        // the rod's "8" output is on.
        TestGame.cable(panel.offset(-1, 0, 0), "nub_indicator_bulb");
        TestGame.cable(panel.offset(-1, -1, 0), "selector_switch - position_5");
        TestGame.cable(panel.offset(-1, -2, 0), "selector_rod - 8");

        TestGame.use(panel, 7, 2);
        // 224 pixels reach position 4, which drives the position_5 output. A further 112 wraps
        // around to 0.
        Game.moveMouse(224, 0);
        assertEquals(4, data(selector).getInt("position"));
        // The tick lets the bulb pick up the new output.
        TestGame.tick();
        assertTrue(data(bulb).getBoolean("lit"));
        Game.moveMouse(112, 0);
        assertEquals(0, data(selector).getInt("position"));
        ModuleHoldInteractionManager.stop();

        TestGame.use(panel, 1, 1);
        // 90 pixels a step. Moving back 180 from position 1 wraps past 0 to 7, and 7 drives the
        // rod's "8" output.
        Game.moveMouse(90, 0);
        assertEquals(1, data(rod).getInt("position"));
        TestGame.tick();
        assertFalse(data(bulb).getBoolean("lit"));
        Game.moveMouse(-180, 0);
        assertEquals(7, data(rod).getInt("position"));
        TestGame.tick();
        assertTrue(data(bulb).getBoolean("lit"));
    }

    // Job 13.
    @Test
    void trackballFollowsDragAndCentresWhenStopped() {
        BlockPos panel = TestGame.newPanel();
        Module ball = TestGame.place(panel, DashPanelsExtra.TRACKBALL.get(), 1, 1);

        TestGame.use(panel, 2, 2);
        // 90 pixels right give x 0.5. 45 pixels up give a positive y of 0.25.
        Game.moveMouse(90, -45);
        assertEquals(0.5F, data(ball).getFloat("x"));
        assertEquals(0.25F, data(ball).getFloat("y"));

        // Stopping the hold returns both axes to centre.
        ModuleHoldInteractionManager.stop();
        assertEquals(0.0F, data(ball).getFloat("x"));
        assertEquals(0.0F, data(ball).getFloat("y"));
    }

    // Jobs 13 and 17 (the nixie tube's two digits).
    @Test
    void yokeDragsAttackPullsTriggerAndReleaseRecentres() {
        BlockPos panel = TestGame.newPanel();
        Module yoke = TestGame.place(panel, DashPanelsExtra.YOKE.get(), 1, 1);
        // The nixie shows the bound "yoke - trigger" signal as two digits.
        Module nixie = TestGame.nixieReading(panel, "yoke - trigger");

        TestGame.use(panel, 2, 2);
        // Unlike the trackball, moving up gives a negative stick_y.
        Game.moveMouse(90, -270);
        assertEquals(0.5F, data(yoke).getFloat("stick_x"));
        assertEquals(-1.0F, data(yoke).getFloat("stick_y"));
        Game.attack(true);
        // The trigger flag is set right away, but the nixie only updates after a tick.
        TestGame.tick();
        assertTrue(data(yoke).getBoolean("triggered"));
        assertEquals("15", data(nixie).getString("characters"));
        Game.attack(false);
        assertFalse(data(yoke).getBoolean("triggered"));

        Game.attack(true);
        // Releasing use while attack is still held recentres the stick and clears the trigger.
        Game.releaseUse();
        assertEquals(0.0F, data(yoke).getFloat("stick_x"));
        assertFalse(data(yoke).getBoolean("triggered"));
    }

    // Job 13.
    @Test
    void steeringWheelSendsFixedPointTurnAndButtonThenRecentres() {
        BlockPos panel = TestGame.newPanel();
        Module wheel = TestGame.place(panel, DashPanelsExtra.STEERING_WHEEL.get(), 4, 8);

        TestGame.use(panel, 7, 10);
        // The held check is true as soon as the click starts the hold.
        assertTrue(DashPanelsExtraClient.isSteeringWheelOrYokeHeld());
        // With 560 pixels of full travel, 280 gives 0.5 and 280 − 420 = −140 gives −0.25.
        Game.moveMouse(280, 0);
        assertEquals(0.5F, data(wheel).getFloat("wheel_x"));
        Game.moveMouse(-420, 0);
        assertEquals(-0.25F, data(wheel).getFloat("wheel_x"));
        Game.attack(true);
        assertTrue(data(wheel).getBoolean("button_pressed"));

        Game.releaseUse();
        assertEquals(0.0F, data(wheel).getFloat("wheel_x"));
        assertFalse(data(wheel).getBoolean("button_pressed"));
    }

    // Job 13.
    @Test
    void steeringWheelGoesOnlyAtAPanelEdgeAndIsFlatOnlyAtTheFront() {
        BlockPos panel = TestGame.newPanel();
        // Cell (4, 2) is away from the panel edges, so the item places nothing.
        TestGame.use(panel, 4, 2, new ItemStack(DashPanelsExtra.STEERING_WHEEL.get()));
        assertTrue(TestGame.panel(panel).getModules().isEmpty());

        // At column 0 the wheel draws its angled model. The wheel at (8, 8) below draws the flat
        // one.
        TestGame.place(panel, DashPanelsExtra.STEERING_WHEEL.get(), 0, 2);
        TestGame.render(panel);
        assertTrue(TestGame.drawnModels().contains("dashpanelsextra:block/steering_wheel/wheel_angled"));
        assertFalse(TestGame.drawnModels().contains("dashpanelsextra:block/steering_wheel/wheel"));

        TestGame.place(panel, DashPanelsExtra.STEERING_WHEEL.get(), 8, 8);
        TestGame.render(panel);
        assertTrue(TestGame.drawnModels().contains("dashpanelsextra:block/steering_wheel/wheel"));
    }

    // Jobs 16 and 30 (scrolling in the overview).
    @Test
    void scrollWheelStageSplitsIntoUpAndDownAndShowsOnHover() throws InterruptedException {
        BlockPos panel = TestGame.newPanel();
        Module wheel = TestGame.place(panel, DashPanelsExtra.SCROLL_WHEEL.get(), 1, 1);
        Module nixie = TestGame.nixieReading(panel, "scroll_wheel - down");

        // The player takes control of the panel overview and scrolls over the wheel, a stage a scroll.
        TestGame.showOverview(panel);
        Game.pressKey(GLFW.GLFW_KEY_Y);
        // Converts panel cell (2, 2) to the overview's screen coordinates.
        double[] cell = TestGame.overviewCell(2, 2);
        for (int i = 0; i < 4; i++) {
            // Each scroll down is one stage, so four give 4 on the "down" output.
            Game.scroll(cell[0], cell[1], -1.0);
        }
        TestGame.tick();
        assertEquals("04", data(nixie).getString("characters"));
        for (int i = 0; i < 20; i++) {
            // Twenty scrolls up from −4 would reach 16, but the position stops at 15 and the down
            // output reads 0.
            Game.scroll(cell[0], cell[1], 1.0);
        }
        TestGame.tick();
        assertEquals(15, data(wheel).getInt("position"));
        assertEquals("00", data(nixie).getString("characters"));
        TestGame.closeOverview();

        // The player looks at the wheel: the HUD shows its signed stage.
        assertEquals(InteractionResult.PASS, TestGame.use(panel, 1, 2));
        Minecraft minecraft = Minecraft.getInstance();
        // The overlay finds the wheel through this hit result.
        minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(panel), Direction.UP, panel, false);
        GuiGraphics graphics = new GuiGraphics(minecraft, new MultiBufferSource.BufferSource());
        ScrollWheelHoverOverlay.onRenderGui(new RenderGuiEvent.Post(graphics));
        assertEquals("+15", graphics.drawn.getFirst().what());
        minecraft.hitResult = null;
    }

    // Job 16.
    @Test
    void scrollWheelSavedBeforeStagesLoadsItsValueAsAStage() {
        BlockPos panel = TestGame.newPanel();
        Module wheel = TestGame.place(panel, DashPanelsExtra.SCROLL_WHEEL.get(), 1, 1);
        var registries = Game.serverLevel().registryAccess();
        CompoundTag saved = TestGame.panel(panel).saveWithoutMetadata(registries);
        CompoundTag old = new CompoundTag();
        old.putFloat("value", 0.4F);
        // Replaces the only module's data with a save that has just the float "value".
        saved.getList("modules", Tag.TAG_COMPOUND).getCompound(0).put("data", old);

        TestGame.panel(panel).loadWithComponents(saved, registries);
        // The value loads as position 6, matching 0.4 × 15 = 6.
        assertEquals(6, data(wheel).getInt("position"));
    }
}
