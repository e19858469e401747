/*
 * Checks how the radio module registers listeners with RadioFrequencyManager: a static receiver at
 * a block offset from the panel, a voice bridge entry, and a moving receiver keyed by an id the
 * compat class computes. A tap (a click released without a drag) toggles power, and a horizontal
 * drag tunes. The tests cover registration and removal as power changes, expiry when the panel
 * disappears without a break event, and cleanup when the panel is broken.
 */
package com.rensadex.dashpanelsextra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rensadex.dashpanelsextra.compat.GlaidensRadioCompat;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import radiocraft.radio.RadioFrequencyManager;
import radiocraft.voice.SubLevelVoiceBridge;
import standin.Game;

/** Jobs 25 (radio module) and 6 (breaking a panel removes its radio receivers). */
class RadioTest {
    /**
     * A single manager instance fetched once; each test looks up receivers in it by position or by
     * id.
     */
    private static final RadioFrequencyManager RADIO = RadioFrequencyManager.get();

    /** A click without turning the knob toggles the power. */
    static void tap(BlockPos panel, int x, int y) {
        TestGame.use(panel, x, y);
        Game.releaseUse();
    }

    /** The moving receiver of the module at (x, y), found by the compat's own id. */
    static RadioFrequencyManager.MovingReceiver moving(BlockPos panel, int x, int y) throws Exception {
        // receiverId is private, so reflection opens it; it is static, hence the null target
        // passed to invoke.
        Method id = GlaidensRadioCompat.class.getDeclaredMethod("receiverId", Level.class, BlockPos.class, int.class, int.class);
        id.setAccessible(true);
        return RADIO.getMovingReceiver((long) id.invoke(null, Game.serverLevel(), panel, x, y));
    }

    // Job 25.
    @Test
    void tunedPoweredRadioRegistersAReceiverAtItsFrequency() throws Exception {
        BlockPos panel = TestGame.newPanel();
        TestGame.place(panel, DashPanelsExtra.RADIO_MODULE.get(), 2, 2);
        // Dragging 313.4 px of the 1100 of a full sweep tunes to step 57.
        TestGame.use(panel, 2, 2);
        Game.moveMouse(0.1, 0.0);
        Game.moveMouse(313.4, 0.0);
        Game.releaseUse();
        TestGame.tick();
        // Tuning alone leaves the radio off, so there is no static receiver and the moving
        // receiver reports unpowered.
        assertNull(RADIO.getReceiver(panel.offset(-6, 0, -6)), "an unpowered radio has no static receiver");
        assertFalse(moving(panel, 2, 2).powered());

        tap(panel, 2, 2);
        TestGame.tick();
        // The static receiver stands at the module cell - 8 on x and z.
        RadioFrequencyManager.ReceiverInfo receiver = RADIO.getReceiver(panel.offset(-6, 0, -6));
        // The drag to step 57 lands on 93.7.
        assertEquals(93.7F, receiver.frequency);
        assertTrue(receiver.wasReceiving);
        assertEquals(panel.getCenter(), SubLevelVoiceBridge.get(panel.offset(-6, 0, -6)));
        // The moving receiver compares by value: panel position, frequency 93.7, powered true,
        // then 1.0 and false.
        assertEquals(new RadioFrequencyManager.MovingReceiver(panel, 93.7F, true, 1.0F, false), moving(panel, 2, 2));

        // A second tap turns the radio off, which removes both the static receiver and the voice
        // bridge entry.
        tap(panel, 2, 2);
        TestGame.tick();
        assertNull(RADIO.getReceiver(panel.offset(-6, 0, -6)));
        assertNull(SubLevelVoiceBridge.get(panel.offset(-6, 0, -6)));
    }

    // Job 25.
    @Test
    void receiversOfARadioNoLongerTickingGoAfterFortyTicks() throws Exception {
        BlockPos panel = TestGame.newPanel();
        TestGame.place(panel, DashPanelsExtra.RADIO_MODULE.get(), 2, 2);
        tap(panel, 2, 2);
        TestGame.tick();
        // The panel goes without a break event.
        Game.serverLevel().removeBlock(panel, false);
        // The receiver survives these 40 ticks and is gone after the 41st, so it expires once more
        // than 40 ticks pass without the radio ticking.
        for (int i = 0; i < 40; i++) {
            TestGame.tick();
        }
        assertNotNull(RADIO.getReceiver(panel.offset(-6, 0, -6)));
        TestGame.tick();
        assertNull(RADIO.getReceiver(panel.offset(-6, 0, -6)));
        assertNull(moving(panel, 2, 2));
    }

    // Job 6.
    @Test
    void breakingThePanelLeavesNoReceiverOfIt() throws Exception {
        BlockPos panel = TestGame.newPanel();
        TestGame.place(panel, DashPanelsExtra.RADIO_MODULE.get(), 2, 2);
        // A second radio at (9, 10) is left unpowered yet still has a moving receiver, so breaking
        // the panel must remove it too.
        TestGame.place(panel, DashPanelsExtra.RADIO_MODULE.get(), 9, 10);
        tap(panel, 2, 2);
        TestGame.tick();
        assertNotNull(RADIO.getReceiver(panel.offset(-6, 0, -6)));
        assertNotNull(moving(panel, 9, 10));

        // Once breakBlock reports success, every receiver and bridge entry of both modules is
        // already gone, with no ticks in between.
        assertTrue(Game.breakBlock(panel));
        assertNull(RADIO.getReceiver(panel.offset(-6, 0, -6)));
        assertNull(SubLevelVoiceBridge.get(panel.offset(-6, 0, -6)));
        assertNull(moving(panel, 2, 2));
        assertNull(moving(panel, 9, 10));
    }
}
