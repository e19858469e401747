/*
 * Tests the screen modules' cassette slots, feed screen and in-world feed drawing with Vista
 * loaded. Each test puts a screen module on a fresh panel through TestGame and loads cassettes
 * with sneak-use. It then checks the server module's saved tag (the cassettes list and
 * selected_slot), the screen that opens, or the render type names the client asks for while
 * drawing. Recording keeps those names so both the panel renderer and the feed screen can be
 * checked by name. standUp resets sneaking and the open screen after each test because every test
 * shares one game.
 */
package com.rensadex.dashpanelsextra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.rensadex.dashpanelsextra.client.ScreenModuleFeedScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.panel.AbstractPanelRenderer;
import net.mehvahdjukaar.vista.VistaMod;
import net.mehvahdjukaar.vista.common.cassette.CassetteTape;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Job 24: the screen modules (normal, large, massive) with Vista. */
class ScreenModuleTest {
    /** Remembers every render type asked for, even after a flush. */
    static final class Recording extends MultiBufferSource.BufferSource {
        /**
         * Names in call order with duplicates kept; nothing clears the list, so each frame to be
         * checked needs its own Recording.
         */
        final List<String> asked = new ArrayList<>();

        /**
         * Records the name and then defers to the base source, so the pending buffers that
         * feedIsDrawnFullBrightAndAPoweredScreenFadesOut reads are still filled.
         */
        @Override
        public VertexConsumer getBuffer(RenderType type) {
            asked.add(type.toString());
            return super.getBuffer(type);
        }
    }

    /**
     * The shift key and the open screen belong to the one shared game; without this reset a later
     * test could start sneaking or with the feed screen open.
     */
    @AfterEach
    void standUp() {
        Game.setShiftKeyDown(false);
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * The cassette is tied to a feed by UUID; the module saves that UUID as feed_id, and the
     * render type name carries it as broadcast/<uuid>.
     */
    static ItemStack linkedCassette(UUID feed) {
        ItemStack stack = new ItemStack(VistaMod.CASSETTE.get());
        stack.set(VistaMod.LINKED_FEED_COMPONENT.get(), feed);
        return stack;
    }

    /**
     * The tape is parsed from a namespaced id such as "vista:intro", which appears as
     * tape/vista:intro in the render type name.
     */
    static ItemStack tapeCassette(String tape) {
        ItemStack stack = new ItemStack(VistaMod.CASSETTE.get());
        stack.set(VistaMod.CASSETTE_TAPE_COMPONENT.get(), Holder.direct(new CassetteTape(ResourceLocation.parse(tape))));
        return stack;
    }

    /**
     * Tag type 10 reads the list as compounds, one per loaded cassette.
     */
    static ListTag cassettes(Module screen) {
        return TestGame.data(screen).getList("cassettes", 10);
    }

    /** One frame of the client panel. */
    static Recording render(BlockPos panel) {
        Recording buffers = new Recording();
        // Partial tick 0, light 0 and overlay 0; the feed quad's light is checked against
        // FULL_BRIGHT even though 0 is passed here.
        new AbstractPanelRenderer<>().render(TestGame.clientPanel(panel), 0.0F, new PoseStack(), buffers, 0, 0);
        return buffers;
    }

    // Job 24.
    @Test
    void cassettesGoInUpToFiveCycleOnRightInputAndEjectTheSelectedOne() {
        BlockPos panel = TestGame.newPanel();
        Module screen = TestGame.place(panel, DashPanelsExtra.SCREEN_MODULE.get(), 2, 2);
        UUID feed = UUID.randomUUID();
        // Sneaking makes each use with a cassette in hand load it into the module.
        Game.setShiftKeyDown(true);
        TestGame.use(panel, 2, 2, linkedCassette(feed));
        TestGame.use(panel, 2, 2, tapeCassette("vista:intro"));
        TestGame.use(panel, 2, 2, new ItemStack(VistaMod.CASSETTE.get())); // no feed, no tape: refused
        TestGame.use(panel, 2, 2, new ItemStack(VistaMod.PICTURE_TAPE.get()));
        for (int i = 0; i < 2; i++) {
            TestGame.use(panel, 2, 2, linkedCassette(UUID.randomUUID()));
        }
        ItemStack sixth = linkedCassette(UUID.randomUUID());
        TestGame.use(panel, 2, 2, sixth);
        // The sixth stack still holds its one item, so it was refused with five cassettes already
        // loaded.
        assertEquals(1, sixth.getCount());
        assertEquals(5, cassettes(screen).size());
        // Slot 4 is the last of the five, so the next step on "right" has to wrap.
        assertEquals(4, TestGame.data(screen).getInt("selected_slot"));
        // The first cassette stays at index 0, so later cassettes are added after it.
        assertEquals(feed, cassettes(screen).getCompound(0).getUUID("feed_id"));

        // A rising edge on "right" wraps from the last cassette to the first; holding it high steps once.
        TestGame.cable(panel.offset(-1, 0, 0), "long_switch");
        // The two stacked cables carry the long switch's output into the screen module's "right"
        // input.
        TestGame.cable(panel.offset(-1, -1, 0), "screen_module - right");
        // Sneak is released so the use at 12,2 places the switch and the next use flips it on.
        Game.setShiftKeyDown(false);
        TestGame.place(panel, DashPanelsExtra.LONG_SWITCH.get(), 12, 2);
        TestGame.use(panel, 12, 2);
        TestGame.tick();
        // With the switch held on for two ticks, one step from 4 to 0 shows that the still-high
        // input on the later tick did not step again.
        TestGame.tick();
        assertEquals(0, TestGame.data(screen).getInt("selected_slot"));

        // Sneak-use with an empty hand ejects the selected cassette.
        Game.setShiftKeyDown(true);
        // An empty hand while sneaking ejects slot 0, the linked cassette; the cassette after it
        // takes index 0, which has no feed_id.
        TestGame.use(panel, 2, 2);
        assertEquals(4, cassettes(screen).size());
        assertFalse(cassettes(screen).getCompound(0).hasUUID("feed_id"));
        assertTrue(Game.serverPlayer().getInventory().items.stream()
                .anyMatch(stack -> feed.equals(stack.get(VistaMod.LINKED_FEED_COMPONENT.get()))));
    }

    // Job 24 (a use opens the feed screen).
    @Test
    void useOpensTheFeedScreenWithThe43Frame() {
        BlockPos panel = TestGame.newPanel();
        TestGame.place(panel, DashPanelsExtra.SCREEN_MODULE.get(), 2, 2);
        Game.setShiftKeyDown(true);
        TestGame.use(panel, 2, 2, tapeCassette("vista:intro"));
        Game.setShiftKeyDown(false);
        // Any click, even with another item in hand, opens the feed (OpenScreenModuleFeedPacket).
        TestGame.use(panel, 2, 2, new ItemStack(Items.PAPER));

        ScreenModuleFeedScreen screen = assertInstanceOf(ScreenModuleFeedScreen.class, Minecraft.getInstance().screen);
        Recording buffers = new Recording();
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), buffers);
        screen.render(graphics, 0, 0, 0.0F);
        // Exactly one render type, the CRT keyed by the tape id at 64x48; the border fill checked
        // next is (480 - 280) / 2 - 2 = 98, (270 - 210) / 2 - 2 = 28, and 280 + 4 by 210 + 4 = 284
        // by 214.
        assertEquals(List.of("vista:crt[tape/vista:intro,64x48]"), buffers.asked);
        // A 480x270 GUI caps the height at 210, so the frame is 280x210, centred, with a 2 px grey border.
        assertTrue(graphics.drawn.contains(new GuiGraphics.Drawn("fill", "", 98, 28, 284, 214, 0xFF404040)));
    }

    // Job 24.
    @Test
    void feedIsDrawnFullBrightAndAPoweredScreenFadesOut() {
        BlockPos panel = TestGame.newPanel();
        TestGame.place(panel, DashPanelsExtra.LARGE_SCREEN_MODULE.get(), 2, 2);
        UUID feed = UUID.randomUUID();
        Game.setShiftKeyDown(true);
        TestGame.use(panel, 2, 2, linkedCassette(feed));
        Game.setShiftKeyDown(false);
        String feedType = "vista:crt[broadcast/" + feed + ",64x48]";

        Recording frame = render(panel);
        assertTrue(frame.asked.contains(feedType));
        // The pending buffer is found by a RenderType built from the same name that was recorded.
        BufferBuilder quad = frame.pending.get(new RenderType(feedType));
        assertEquals(4, quad.vertices.size());
        // Four vertices make one quad, drawn at FULL_BRIGHT although render passed light 0.
        assertEquals(LightTexture.FULL_BRIGHT, quad.vertices.get(0).light);
        for (int i = 0; i < 4; i++) {
            TestGame.tick();
            render(panel);
        }

        // Power on: while the fade falls the feed still draws, then it stops.
        TestGame.cable(panel.offset(-1, 0, 0), "long_switch");
        // These cables carry the long switch's output into the large screen's "power" input.
        TestGame.cable(panel.offset(-1, -1, 0), "large_screen_module - power");
        TestGame.place(panel, DashPanelsExtra.LONG_SWITCH.get(), 0, 2);
        TestGame.use(panel, 0, 2);
        TestGame.tick();
        TestGame.tick();
        // Two ticks after power-on the feed still draws while it fades.
        assertTrue(render(panel).asked.contains(feedType));
        for (int i = 0; i < 12; i++) {
            TestGame.tick();
            render(panel);
        }
        // After twelve more ticks, each with a frame, the feed type is no longer requested.
        assertFalse(render(panel).asked.contains(feedType));
    }
}
