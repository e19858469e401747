/*
 * Checks what output modules render: lamps lit through cables from a long switch, the
 * annunciator's text label, and indicator gauges of each kind. Tests place modules, interact
 * through TestGame and render the panel. They then inspect the models recorded in
 * PreLoadedModel.DRAWN, the text recorded by the client Font and the vertices left in the buffer
 * source's pending buffers. drawn and countByGauge look up those recorded models by their path
 * under the dashpanelsextra:block/ prefix.
 */
package com.rensadex.dashpanelsextra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rensadex.dashpanelsextra.module.IndicatorGaugeModule;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.module.config.ModuleConfigValue;
import moth.boxxed.panels.index.PanelRendertypes;
import moth.boxxed.panels.util.PreLoadedModel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class OutputModulesTest {
    /**
     * Prefix of every model id these tests look up; drawn and countByGauge both match against it.
     */
    private static final String M = "dashpanelsextra:block/";

    /**
     * Returns the first recorded draw of the given model path; when none exists it throws an
     * AssertionError listing every drawn model, so a failure shows what rendered instead.
     */
    private static PreLoadedModel.Drawn drawn(String model) {
        return PreLoadedModel.DRAWN.stream().filter(d -> d.model().toString().equals(M + model)).findFirst()
            .orElseThrow(() -> new AssertionError(model + " not drawn in " + TestGame.drawnModels()));
    }

    // Job 17.
    @Test
    void lampsLightFromACableTakeTheDyeAndGoOutAgain() {
        BlockPos panel = TestGame.newPanel();
        String[] lamps = {"wide_indicator_bulb", "nub_indicator_bulb", "annunciator_lamp", "emergency_light"};
        TestGame.cable(panel.offset(-1, 0, 0), "long_switch");
        // Each lamp gets its own cable one block lower than the last, below the switch's cable at
        // (-1, 0, 0): lamp i sits at y = -1 - i.
        for (int i = 0; i < lamps.length; i++) TestGame.cable(panel.offset(-1, -1 - i, 0), lamps[i]);
        TestGame.place(panel, DashPanelsExtra.LONG_SWITCH.get(), 0, 0);
        Module wide = TestGame.place(panel, DashPanelsExtra.WIDE_INDICATOR_BULB.get(), 3, 0);
        Module nub = TestGame.place(panel, DashPanelsExtra.NUB_INDICATOR_BULB.get(), 7, 0);
        Module lamp = TestGame.place(panel, DashPanelsExtra.ANNUNCIATOR_LAMP.get(), 9, 0);
        Module emergency = TestGame.place(panel, DashPanelsExtra.EMERGENCY_LIGHT.get(), 3, 4);
        // Using this dye on each lamp sets its colour; every use position falls inside that
        // module's box.
        ItemStack redDye = new ItemStack(new DyeItem(DyeColor.RED, new Item.Properties()));
        TestGame.use(panel, 4, 1, redDye); // the bulb's rear edge: its box is rows 0.5 to 1.5
        TestGame.use(panel, 7, 0, redDye);
        TestGame.use(panel, 10, 1, redDye);
        TestGame.use(panel, 4, 5, redDye);

        // Using the long switch at (0, 0) turns it on, and after one tick every cabled lamp is
        // lit.
        TestGame.use(panel, 0, 0);
        TestGame.tick();
        for (Module module : List.of(wide, nub, lamp)) assertTrue(TestGame.data(module).getBoolean("lit"));
        assertTrue(TestGame.data(emergency).getBoolean("powered"));
        MultiBufferSource.BufferSource buffers = TestGame.render(panel);
        for (String on : List.of("wide_indicator_bulb/bulb_on", "nub_indicator_bulb/bulb_on", "annunciator_lamp/on",
                "emergency_light/on", "emergency_light/spinner")) {
            PreLoadedModel.Drawn bulb = drawn(on);
            assertEquals(PanelRendertypes.TRANSLUCENT_GLOW, bulb.renderType(), on);
            // 0xF000F0 is the packed full-brightness light value, so the lit parts glow whatever
            // the world light is.
            assertEquals(0xF000F0, bulb.light(), on);
            assertEquals(DyeColor.RED.getTextureDiffuseColor(), bulb.argb(), on);
        }
        // The glow buffer holds the beam geometry drawn alongside the lit parts, and every vertex
        // must carry the red dye colour and full light.
        var beams = buffers.pending.get(PanelRendertypes.TRANSLUCENT_GLOW).vertices;
        assertFalse(beams.isEmpty());
        for (var vertex : beams) {
            assertEquals(DyeColor.RED.getTextureDiffuseColor(), vertex.color);
            assertEquals(0xF000F0, vertex.light);
        }

        // A second use turns the switch back off.
        TestGame.use(panel, 0, 0);
        TestGame.tick();
        TestGame.render(panel);
        for (String off : List.of("wide_indicator_bulb/bulb_off", "nub_indicator_bulb/bulb_off", "annunciator_lamp/off",
                "emergency_light/off")) {
            // Unlit parts keep the dye colour but are drawn with light 0.
            assertEquals(DyeColor.RED.getTextureDiffuseColor(), drawn(off).argb(), off);
            assertEquals(0, drawn(off).light(), off);
        }
    }

    // Job 17.
    @Test
    void annunciatorWrapsItsNameOntoTheLabel() {
        BlockPos panel = TestGame.newPanel();
        Module lamp = TestGame.place(panel, DashPanelsExtra.ANNUNCIATOR_LAMP.get(), 2, 2);
        Font font = Minecraft.getInstance().font;

        TestGame.render(panel); // no space: cut at the label's 13-character width
        assertEquals(List.of("annunciator_l", "amp"), font.drawn.stream().map(Font.Drawn::text).toList());

        // Leading spaces are dropped, and since any two of these words together exceed the
        // 13-character width (MASTER CAUTION is 14), each word gets its own line.
        TestGame.client(lamp).setName("  MASTER CAUTION WARNING");
        TestGame.render(panel);
        assertEquals(List.of("MASTER", "CAUTION", "WARNING"), font.drawn.stream().map(Font.Drawn::text).toList());
    }

    // Job 18.
    @Test
    void indicatorGaugesDrawTheirKindsPartsAndFollowTheInstrumentSetting() {
        BlockPos panel = TestGame.newPanel();
        List<Item> items = List.of(DashPanelsExtra.AIRSPEED_INDICATOR.get(), DashPanelsExtra.ALTITUDE_INDICATOR.get(),
            DashPanelsExtra.ATTITUDE_INDICATOR.get(), DashPanelsExtra.HEADING_INDICATOR.get(),
            DashPanelsExtra.TURN_COORDINATOR.get(), DashPanelsExtra.VERTICAL_SPEED_INDICATOR.get());
        Module airspeed = TestGame.place(panel, items.get(0), 0, 0);
        // The remaining five gauges go at x = i * 3 % 15 and y = i / 5 * 4: i = 1 to 4 give x 3,
        // 6, 9 and 12 on row 0, and i = 5 wraps to x 0 on row 4.
        for (int i = 1; i < items.size(); i++) TestGame.place(panel, items.get(i), i * 3 % 15, i / 5 * 4);

        TestGame.render(panel);
        // Drawn parts are counted per gauge kind, keyed by the folder after indicator_gauge/; each
        // kind draws its own number of parts, from 2 for airspeed to 7 for attitude.
        assertEquals(Map.of("airspeed_indicator", 2L, "altitude_indicator", 4L, "attitude_indicator", 7L,
            "heading_indicator", 2L, "turn_coordinator", 3L, "vertical_speed_indicator", 2L), countByGauge());
        List<String> text = Minecraft.getInstance().font.drawn.stream().map(Font.Drawn::text).toList();
        // Labels and scale text from the gauges must all be among the drawn strings; the supplier
        // prints the full list when the check fails.
        assertTrue(text.containsAll(List.of("AIR SPEED", "ALT", "N", "W", "R", "L", "4.5")), text::toString);

        @SuppressWarnings("unchecked")
        var instrument = (ModuleConfigValue<IndicatorGaugeModule.Kind>) airspeed.getConfig().get("instrument");
        assertNotNull(instrument);
        // Setting the airspeed module to ALTITUDE and marking the panel changed makes the next
        // render draw it as an altimeter, giving 4 + 4 altitude parts and no airspeed entry.
        instrument.set(IndicatorGaugeModule.Kind.ALTITUDE);
        TestGame.panel(panel).blockChanged();
        TestGame.render(panel);
        assertEquals(8L, countByGauge().get("altitude_indicator"));
        assertEquals(null, countByGauge().get("airspeed_indicator"));
    }

    /**
     * Groups recorded ids under indicator_gauge/ by their third slash-separated part, e.g.
     * dashpanelsextra:block/indicator_gauge/altitude_indicator/face splits into
     * dashpanelsextra:block, indicator_gauge, altitude_indicator, face, so the key is
     * altitude_indicator.
     */
    private static Map<String, Long> countByGauge() {
        return TestGame.drawnModels().stream().filter(id -> id.startsWith(M + "indicator_gauge/"))
            .collect(Collectors.groupingBy(id -> id.split("/")[2], Collectors.counting()));
    }
}
