/*
 * Tests the switch-type modules, each on a fresh panel, by having the player use them. The checks
 * read the server module's saved tag, the client copy's analog output, values carried through
 * stripped cables into another module, and the model ids the panel renderer draws.
 */
package com.rensadex.dashpanelsextra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.module.io.IInput;
import moth.boxxed.panels.content.cable.stripped.StrippedCableBlockEntity;
import moth.boxxed.panels.index.PanelRendertypes;
import moth.boxxed.panels.util.PreLoadedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Game;

class SwitchModulesTest {
    /**
     * Prefix of every model id checked here; it is joined with paths such as
     * "extended_switch/base_on".
     */
    private static final String M = "dashpanelsextra:block/";

    // Job 7.
    @Test
    void extendedSwitchFlipsOnBothSidesAndDrawsItsOnModels() {
        BlockPos panel = TestGame.newPanel();
        Module lever = TestGame.place(panel, DashPanelsExtra.EXTENDED_SWITCH.get(), 2, 2);

        TestGame.use(panel, 2, 2);
        assertTrue(TestGame.data(lever).getBoolean("state"));
        // The client copy gives 15 while on and 0 while off, so the flipped state reaches the
        // client module as well as the server.
        assertEquals(15, ((IInput) TestGame.client(lever)).getAnalog());
        TestGame.render(panel);
        // Exactly these two models in this order: the on variants of the base and the lever.
        assertEquals(List.of(M + "extended_switch/base_on", M + "extended_switch/lever_on"), TestGame.drawnModels());

        TestGame.use(panel, 2, 2);
        assertFalse(TestGame.data(lever).getBoolean("state"));
        assertEquals(0, ((IInput) TestGame.client(lever)).getAnalog());
    }

    // Job 7.
    @Test
    void animatedTogglesDriveACableBothWaysAndDrawTheirOwnParts() {
        BlockPos panel = TestGame.newPanel();
        TestGame.cable(panel.offset(-1, 0, 0), "industrial_lever");
        // The lever's output travels through these cables into the gauge's power.
        TestGame.cable(panel.offset(-1, -1, 0), "gauge");
        TestGame.place(panel, DashPanelsExtra.INDUSTRIAL_LEVER.get(), 0, 0);
        TestGame.place(panel, DashPanelsExtra.MECHANICAL_LATCH.get(), 4, 0);
        TestGame.place(panel, DashPanelsExtra.LONG_SWITCH.get(), 10, 0);
        Module gauge = TestGame.place(panel, DashPanelsExtra.GAUGE.get(), 0, 6);

        // Cell 1,1 reaches the lever placed at 0,0, so its footprint covers that cell.
        TestGame.use(panel, 1, 1);
        TestGame.tick();
        assertEquals(15, TestGame.data(gauge).getInt("power"));
        TestGame.use(panel, 1, 1);
        TestGame.tick();
        assertEquals(0, TestGame.data(gauge).getInt("power"));

        TestGame.render(panel);
        // containsAll ignores order and any extra models; on failure the supplier prints the full
        // drawn list.
        assertTrue(TestGame.drawnModels().containsAll(List.of(
            M + "industrial_lever/base", M + "industrial_lever/moving", M + "mechanical_latch/base",
            M + "mechanical_latch/moving", M + "long_switch/base", M + "long_switch/moving")),
            TestGame.drawnModels()::toString);
    }

    // Jobs 7 and 17 (the dye).
    @Test
    void smallToggleLightKeepsItsStateWhenDyedAndGlowsInTheDyeColour() {
        BlockPos panel = TestGame.newPanel();
        Module light = TestGame.place(panel, DashPanelsExtra.SMALL_TOGGLE_LIGHT.get(), 3, 3);

        TestGame.use(panel, 3, 3);
        // Dyeing an already-on light recolours it without toggling it, which the "active" check
        // below confirms.
        TestGame.use(panel, 3, 3, new ItemStack(new DyeItem(DyeColor.LIME, new Item.Properties())));
        assertTrue(TestGame.data(light).getBoolean("active"));
        assertEquals(DyeColor.LIME.getId(), TestGame.data(light).getInt("color"));

        TestGame.render(panel);
        // Entry 1 of the models drawn in this frame is the on body, checked for glow render type,
        // light value and the dye's diffuse colour.
        PreLoadedModel.Drawn body = PreLoadedModel.DRAWN.get(1);
        assertEquals(M + "small_toggle_light/on_body", body.model().toString());
        assertEquals(PanelRendertypes.TRANSLUCENT_GLOW, body.renderType());
        assertEquals(0xF000F0, body.light());
        assertEquals(DyeColor.LIME.getTextureDiffuseColor(), body.argb());
    }

    // Jobs 15 and 33 (the reset name and the legacy binding).
    @Test
    void breakerTripsOnlyOnARisingResetAndALegacyBindingIsMovedToReset() {
        BlockPos panel = TestGame.newPanel();
        TestGame.cable(panel.offset(-1, 0, 0), "long_switch");
        TestGame.cable(panel.offset(-1, -1, 0), "breaker_switch - reset");
        // The third cable is bound to the bare module name, the legacy binding that is later
        // rebound to reset.
        TestGame.cable(panel.offset(-1, -2, 0), "breaker_switch");
        Module breaker = TestGame.place(panel, DashPanelsExtra.BREAKER_SWITCH.get(), 6, 2);
        TestGame.place(panel, DashPanelsExtra.LONG_SWITCH.get(), 2, 2);

        TestGame.use(panel, 6, 2);
        assertTrue(TestGame.data(breaker).getBoolean("active"));
        TestGame.use(panel, 2, 2); // reset rises: the breaker trips
        assertFalse(TestGame.data(breaker).getBoolean("active"));
        // The client copy shows the trip too, not only the server module.
        assertFalse(TestGame.data(TestGame.client(breaker)).getBoolean("active"));

        // Closed again while reset stays high; the legacy cable, moved to reset on its tick,
        // gives the same high value again, which is no rising edge.
        TestGame.use(panel, 6, 2);
        TestGame.tick();
        // After the tick the legacy cable carries the reset binding and last gave 15, matching the
        // input that is already high.
        StrippedCableBlockEntity legacy = (StrippedCableBlockEntity) Game.serverLevel().getBlockEntity(panel.offset(-1, -2, 0));
        assertEquals("breaker_switch - reset", legacy.boundModule);
        assertEquals(15, legacy.lastGiven);
        assertTrue(TestGame.data(breaker).getBoolean("active"));
    }
}
