/*
 * Checks the flipper wheel, whose "phase" in degrees turns with its up and down signals and rests
 * on a digit every 36 degrees (digit 1 at 36, digit 9 at 324). Wheels placed side by side carry
 * and borrow into the wheel on their left. Their cable names carry the place value, and the
 * rightmost wheel's io row exposes the "tens" pair. ticks advances the server, and phase reads the
 * saved angle.
 */
package com.rensadex.dashpanelsextra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;


import java.util.List;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.module.ModuleMap;
import moth.boxxed.panels.api.module.io.ModuleIOInfo;
import moth.boxxed.panels.content.cable.stripped.StrippedCableBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import standin.Game;

class FlipperTest {
    private static void ticks(int count) {
        for (int i = 0; i < count; i++) TestGame.tick();
    }

    private static float phase(Module wheel) {
        return TestGame.data(wheel).getFloat("phase");
    }

    // Job 19.
    @Test
    void wheelTurnsWithItsSignalsSettlesOnABladeAndPinsAtTheEnds() {
        BlockPos panel = TestGame.newPanel();
        TestGame.cable(panel.offset(-1, 0, 0), "long_switch");
        // This cable routes the long switch's output to the flipper's up input.
        TestGame.cable(panel.offset(-1, -1, 0), "flipper - up");
        TestGame.place(panel, DashPanelsExtra.LONG_SWITCH.get(), 0, 0);
        Module wheel = TestGame.place(panel, DashPanelsExtra.FLIPPER.get(), 4, 2);

        // Switching on sends 15 up, and two ticks at 13.5 degrees give 27.
        TestGame.use(panel, 0, 0);
        ticks(2);
        assertEquals(27.0F, phase(wheel), 1e-4); // 13.5 degrees a tick at full up
        // Switching off leaves both inputs at 0. The wheel then eases from 27 to 31.5 and then to
        // 36 at 4.5 degrees a tick, stopping on digit 1.
        TestGame.use(panel, 0, 0);
        ticks(1);
        assertEquals(31.5F, phase(wheel), 1e-4); // equal signals: eases onto digit 1, 4.5 a tick
        ticks(1);
        assertEquals(36.0F, phase(wheel), 1e-4);

        // Up 15 and down 0. Thirty ticks would pass 360, but with no left wheel the phase stops at
        // 324.
        TestGame.send(wheel, 15, 0);
        ticks(30);
        assertEquals(324.0F, phase(wheel), 1e-4); // no wheel to carry into: held at 9
        TestGame.send(wheel, 0, 15);
        ticks(30);
        assertEquals(0.0F, phase(wheel), 1e-4);

        TestGame.render(panel);
        assertEquals(List.of("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"),
            Minecraft.getInstance().font.drawn.stream().map(Font.Drawn::text).toList());
    }

    // Job 19.
    @Test
    void carryAndBorrowTurnTheWheelToTheLeft() {
        BlockPos panel = TestGame.newPanel();
        // Tens sits directly left of ones, which makes it the wheel ones carries into.
        Module tens = TestGame.place(panel, DashPanelsExtra.FLIPPER.get(), 2, 2);
        Module ones = TestGame.place(panel, DashPanelsExtra.FLIPPER.get(), 4, 2);

        TestGame.send(ones, 15, 0);
        // 30 × 13.5 = 405 degrees of turning leaves ones at 405 − 360 = 45.
        ticks(30); // ones passes 9 -> 0 on tick 27; tens then turns one blade in three ticks
        assertEquals(36.0F, phase(tens), 1e-4);
        assertEquals(45.0F, phase(ones), 1e-4);

        TestGame.send(ones, 0, 15);
        // Turning down 13.5 a tick from 45 goes below zero on tick 4 and borrows from tens. After
        // 8 ticks ones is at 45 − 108 + 360 = 297.
        ticks(8); // ones passes 0 -> 9 on tick 4
        assertEquals(0.0F, phase(tens), 1e-4);
        assertEquals(297.0F, phase(ones), 1e-4);
    }

    // Jobs 19 and 33 (the place-value names).
    @Test
    void cableBindingsNameEachWheelsPlaceAndRebindingZeroesTheOldInput() {
        BlockPos panel = TestGame.newPanel();
        TestGame.cable(panel.offset(-1, 0, 0), "long_switch");
        TestGame.cable(panel.offset(-1, -1, 0), "flipper - tens up");
        TestGame.place(panel, DashPanelsExtra.LONG_SWITCH.get(), 0, 0);
        Module tens = TestGame.place(panel, DashPanelsExtra.FLIPPER.get(), 4, 2);
        Module ones = TestGame.place(panel, DashPanelsExtra.FLIPPER.get(), 6, 2);

        // The compiled map resolves a cable name to its module. "flipper - tens up" finds the left
        // wheel.
        ModuleMap modules = TestGame.panel(panel).getOrCreate().getCompiledModules();
        assertSame(tens, modules.get("flipper - tens up"));
        List<ModuleIOInfo> rows = modules.filterIOModules();
        assertEquals(List.of("tens up", "tens down"), row(rows, "flipper").multiExtension());
        assertEquals(List.of("ones up", "ones down"), row(rows, "flipper_2").multiExtension());

        TestGame.use(panel, 0, 0);
        assertEquals(15, TestGame.data(tens).getInt("up_signal"));
        StrippedCableBlockEntity cable = (StrippedCableBlockEntity) Game.serverLevel().getBlockEntity(panel.offset(-1, -1, 0));
        // Rebinding away from the flipper drops its up input to 0 even though the switch is still
        // on.
        cable.setConfig("long_switch");
        assertEquals(0, TestGame.data(tens).getInt("up_signal"));

        // The ones wheel controls the row: its tens pair turns the tens wheel, not itself.
        cable.setConfig("flipper_2 - tens up");
        // The switch is still on, so the tens wheel gets 15 through the new binding.
        assertEquals(15, TestGame.data(tens).getInt("up_signal"));
        assertEquals(0, TestGame.data(ones).getInt("up_signal"));
    }

    /**
     * orElseThrow fails the test when no io row carries the name.
     */
    private static ModuleIOInfo row(List<ModuleIOInfo> rows, String name) {
        return rows.stream().filter(row -> row.name().equals(name)).findFirst().orElseThrow();
    }
}
