/*
 * Checks how values sent for a module reach its server-side state, both sent directly through
 * TestGame.send and produced by a client hold driven with simulated mouse moves. Each test builds
 * a fresh panel and places modules at cell coordinates. It then reads the server data tag, and
 * once the client copy, to confirm the signal, active or pressed field. The hold manager is
 * stopped after every test so a hold left open by one test does not carry into the next.
 */
package com.rensadex.dashpanelsextra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.module.interaction.ModuleHoldInteractionManager;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Client holds and the "dashpanelsextra_values" update reaching setNum on the server. */
class ModuleUpdateTest {
    @AfterEach
    void endHolds() {
        ModuleHoldInteractionManager.stop();
    }

    // Jobs 8, 9, 10, 14 and 15: the values a hold sends.
    @Test
    void valuesReachEachModulesSetNumRule() {
        BlockPos panel = TestGame.newPanel();
        Module flap = TestGame.place(panel, DashPanelsExtra.FLAP_CONTROL_LEVER.get(), 0, 0);
        Module flip = TestGame.place(panel, DashPanelsExtra.FLIP_SWITCH.get(), 3, 0);
        Module handle = TestGame.place(panel, DashPanelsExtra.HANDLE_SWITCH.get(), 6, 0);
        Module breaker = TestGame.place(panel, DashPanelsExtra.BREAKER_SWITCH.get(), 10, 0);
        Module caution = TestGame.place(panel, DashPanelsExtra.MOMENTARY_CAUTION_SWITCH.get(), 0, 5);

        // Sending the pair 7 and 15 leaves the stored signal at 6, so the lever turns the values
        // into its own signal rather than storing either one; this assertion pins that result.
        TestGame.send(flap, 7, 15);
        assertEquals(6, TestGame.data(flap).getInt("signal"));
        TestGame.send(flap); // no values: ignored
        assertEquals(6, TestGame.data(flap).getInt("signal"));
        // The client copy of the module also reads 6, so the server's value is mirrored to the
        // client side.
        assertEquals(6, TestGame.data(TestGame.client(flap)).getInt("signal"));

        assertEquals(8, TestGame.data(flip).getInt("signal")); // starts in the middle
        TestGame.send(flip, 4);
        assertEquals(0, TestGame.data(flip).getInt("signal")); // a tie goes to the lower
        // 12 lies 3 from the top position 15 and 4 from the middle 8, so it snaps up to 15.
        TestGame.send(flip, 12);
        assertEquals(15, TestGame.data(flip).getInt("signal"));

        // 8 turns the handle switch on and 7 turns it off, so the threshold sits between 7 and 8.
        TestGame.send(handle, 8);
        assertTrue(TestGame.data(handle).getBoolean("active"));
        TestGame.send(handle, 7);
        assertFalse(TestGame.data(handle).getBoolean("active"));

        // The breaker takes the same value 8 as on.
        TestGame.send(breaker, 8);
        assertTrue(TestGame.data(breaker).getBoolean("active"));

        TestGame.send(caution, 2); // only an exact 1 presses
        assertFalse(TestGame.data(caution).getBoolean("pressed"));
        TestGame.send(caution, 1);
        assertTrue(TestGame.data(caution).getBoolean("pressed"));
    }

    // Job 8.
    @Test
    void handleSwitchHoldFlipsTheServerSwitchAtHalfTravel() {
        BlockPos panel = TestGame.newPanel();
        Module handle = TestGame.place(panel, DashPanelsExtra.HANDLE_SWITCH.get(), 4, 4);

        // Using cell (5, 5) lands inside the handle placed at (4, 4), which starts its client
        // hold.
        TestGame.use(panel, 5, 5);
        assertTrue(DashPanelsExtraClient.HANDLE_SWITCH_HOLD.isActive());
        // An 80 px drag stays short of half travel, so the server switch stays off; 20 px more,
        // 100 in total, reaches it, and dragging 100 back turns it off again.
        Game.moveMouse(80, 0);
        assertFalse(TestGame.data(handle).getBoolean("active"));
        Game.moveMouse(20, 0);
        assertTrue(TestGame.data(handle).getBoolean("active"));
        Game.moveMouse(-100, 0);
        assertFalse(TestGame.data(handle).getBoolean("active"));
    }

    // Job 14.
    @Test
    void momentaryCautionSwitchIsPressedWhileHeldAndSinksOnTicks() {
        BlockPos panel = TestGame.newPanel();
        Module caution = TestGame.place(panel, DashPanelsExtra.MOMENTARY_CAUTION_SWITCH.get(), 4, 4);
        // One cable is named for the switch and one a block lower for the bulb, and with them in
        // place the pressed switch lights the bulb after a tick.
        TestGame.cable(panel.offset(-1, 0, 0), "momentary_caution_switch");
        TestGame.cable(panel.offset(-1, -1, 0), "nub_indicator_bulb");
        Module bulb = TestGame.place(panel, DashPanelsExtra.NUB_INDICATOR_BULB.get(), 10, 4);

        TestGame.use(panel, 5, 5);
        TestGame.tick();
        assertTrue(TestGame.data(bulb).getBoolean("lit"));
        // One tick after the press the press value has sunk to -0.015125; the 1e-6 tolerance
        // allows for float rounding.
        assertEquals(-0.015125F, TestGame.data(caution).getFloat("pressValue"), 1e-6);

        // Letting go ends the press, and one tick later both the switch and the bulb it drives are
        // off.
        Game.releaseUse();
        TestGame.tick();
        assertFalse(TestGame.data(caution).getBoolean("pressed"));
        assertFalse(TestGame.data(bulb).getBoolean("lit"));
    }

    // Jobs 9 and 17 (the gauge).
    @Test
    void flapLeverHoldStepsTheServerSignalInThrees() {
        BlockPos panel = TestGame.newPanel();
        TestGame.cable(panel.offset(-1, 0, 0), "flap_control_lever");
        TestGame.cable(panel.offset(-1, -1, 0), "gauge");
        Module flap = TestGame.place(panel, DashPanelsExtra.FLAP_CONTROL_LEVER.get(), 2, 2);
        Module gauge = TestGame.place(panel, DashPanelsExtra.GAUGE.get(), 8, 2);

        TestGame.use(panel, 2, 2);
        Game.moveMouse(0, -90); // half way up: 7.5 -> 8 -> 9
        TestGame.tick();
        // The gauge, cabled the same way as the lever, reads the lever's signal 9 as its power.
        assertEquals(9, TestGame.data(flap).getInt("signal"));
        assertEquals(9, TestGame.data(gauge).getInt("power"));
        assertEquals(4.5F, TestGame.data(flap).getFloat("render_signal"), 1e-6); // halfway per tick

        Game.releaseUse();
        TestGame.use(panel, 2, 2); // a new hold starts from the lever's signal
        // Starting from signal 9, a 20 px drag down drops one step of three, to 6.
        Game.moveMouse(0, 20);
        assertEquals(6, TestGame.data(flap).getInt("signal"));
    }

    // Job 10.
    @Test
    void flipSwitchHoldSnapsToItsThreePositions() {
        BlockPos panel = TestGame.newPanel();
        Module flip = TestGame.place(panel, DashPanelsExtra.FLIP_SWITCH.get(), 2, 2);

        TestGame.use(panel, 2, 2);
        Game.moveMouse(0, 60); // 8/15 - 1/3 = 0.2 -> 3 -> 0
        assertEquals(0, TestGame.data(flip).getInt("signal"));
        Game.moveMouse(0, -120); // 0.867 -> 13 -> 15
        assertEquals(15, TestGame.data(flip).getInt("signal"));
    }
}
