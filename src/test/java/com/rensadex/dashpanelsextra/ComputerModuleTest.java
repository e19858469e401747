/*
 * Checks the computer module and the computer-facing methods of modules. call wraps its arguments
 * in an IModuleArguments and invokes a named method as a computer would. openComputer places a
 * computer module, opens it with a click and finds the live ServerComputer by the UUID stored in
 * the module's data. The tests set redstone outputs or terminal text on that computer, then check
 * bound cables, drawn terminal vertices and module data.
 */
package com.rensadex.dashpanelsextra;

import static com.rensadex.dashpanelsextra.TestGame.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import dan200.computercraft.core.computer.ComputerSide;
import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.computer.core.ServerContext;
import dan200.computercraft.shared.computer.inventory.ComputerMenuWithoutInventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.compat.computercraft.IModuleArguments;
import moth.boxxed.panels.compat.computercraft.IModuleLuaObject;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Jobs 27 (computer module) and 32 (computer methods of the modules). */
class ComputerModuleTest {
    /** A computer's call of a module method, with its arguments. */
    static Object call(Module module, String method, Object... values) {
        // Values arrive by position and unconverted, so a Map argument stays a Map. The radio test
        // passes a table this way.
        return ((IModuleLuaObject) module).call(method, new IModuleArguments() {
            public int count() {
                return values.length;
            }

            public Object get(int index) {
                return values[index];
            }
        });
    }

    /** A computer module opened by a click; returns its live computer. */
    static ServerComputer openComputer(BlockPos panel) {
        // The click at 3,3 lands inside the module at 2,2. The module's data is read for
        // "computer_instance" only after that click has opened the menu.
        Module module = TestGame.place(panel, DashPanelsExtra.COMPUTER_MODULE.get(), 2, 2);
        TestGame.use(panel, 3, 3);
        assertInstanceOf(ComputerMenuWithoutInventory.class, Game.serverPlayer().containerMenu);
        return ServerContext.get(Game.server()).registry().get(data(module).getUUID("computer_instance"));
    }

    static int terminalVertices(BlockPos panel) {
        // Renders the panel on the client and counts the vertices buffered for the terminal render
        // type. It gives 0 when that type got nothing, which the shutdown check relies on.
        var terminal = TestGame.render(panel).pending.get(new RenderType("computercraft:terminal"));
        return terminal == null ? 0 : terminal.vertices.size();
    }

    // Job 27.
    @Test
    void openedComputerDrivesCablesFromItsRedstoneSides() {
        BlockPos panel = TestGame.newPanel();
        ServerComputer computer = openComputer(panel);
        // This cable is bound to the computer's top side, so it follows only that output.
        TestGame.cable(panel.offset(-1, 0, 0), "computer_module - top");
        TestGame.cable(panel.offset(-1, -1, 0), "wide_indicator_bulb");
        Module bulb = TestGame.place(panel, DashPanelsExtra.WIDE_INDICATOR_BULB.get(), 8, 2);

        computer.turnOn();
        // An output on the left side leaves the top-bound cable low, so the bulb stays unlit
        // though the computer is on.
        computer.setRedstoneOutput(ComputerSide.LEFT, 12);
        TestGame.tick();
        TestGame.tick();
        assertTrue(data(TestGame.panel(panel).getModule("computer_module")).getBoolean("computer_on"));
        assertFalse(data(bulb).getBoolean("lit"));

        // Output on the top side passes through both cables and lights the bulb after two ticks.
        computer.setRedstoneOutput(ComputerSide.TOP, 12);
        TestGame.tick();
        TestGame.tick();
        assertTrue(data(bulb).getBoolean("lit"));
    }

    // Job 27.
    @Test
    void terminalIsMirroredOnTheModuleFaceUntilTheComputerTurnsOff() {
        BlockPos panel = TestGame.newPanel();
        ServerComputer computer = openComputer(panel);
        computer.turnOn();
        computer.getTerminal().write("hello");
        TestGame.tick();
        // One background quad and one quad per visible character.
        assertEquals(4 * (1 + 5), terminalVertices(panel));

        computer.shutdown();
        TestGame.tick();
        assertEquals(0, terminalVertices(panel));
    }

    // Job 32.
    @Test
    void luaMethodsFollowEachModulesInputsAndOutputsWithinZeroToFifteen() {
        BlockPos panel = TestGame.newPanel();
        ServerComputer computer = openComputer(panel);
        Module screen = TestGame.place(panel, DashPanelsExtra.SCREEN_MODULE.get(), 8, 2);
        Module radio = TestGame.place(panel, DashPanelsExtra.RADIO_MODULE.get(), 2, 9);
        Module detector = TestGame.place(panel, DashPanelsExtra.VOICE_DETECTOR.get(), 9, 7);

        List<String> names = new ArrayList<>();
        ((IModuleLuaObject) detector).getMethods((name, method) -> names.add(name));
        assertEquals(List.of("getName", "getAnalog", "getSignal"), names);
        assertEquals(0, call(detector, "getSignal"));

        Module module = TestGame.panel(panel).getModule("computer_module");
        computer.setRedstoneOutput(ComputerSide.BACK, 9);
        // getValue reads the side named by its string, giving the 9 set on BACK just before.
        assertEquals(9, call(module, "getValue", "back"));
        assertEquals(List.of("bottom", "top", "back", "front", "right", "left"),
                List.copyOf(((Map<?, ?>) call(module, "getValues")).keySet()));

        // A table of values is read by numeric key: {[2]=true, [1]=120} sets frequency 15 and power on.
        call(radio, "setNum", Map.of(2.0, true, 1.0, 120));
        assertEquals(15, data(radio).getInt("frequency"));
        assertTrue(data(radio).getBoolean("powered"));

        // The string "7.6" turns the screen on, and the client copy of the module follows.
        call(screen, "setValues", Map.of("power", "7.6"));
        assertTrue(data(screen).getBoolean("powered"));
        assertTrue(data(TestGame.client(screen)).getBoolean("powered"));
        call(screen, "setValue", "power", false);
        assertFalse(data(screen).getBoolean("powered"));
        // The screen returns null for getAnalog.
        assertNull(call(screen, "getAnalog"));
    }
}
