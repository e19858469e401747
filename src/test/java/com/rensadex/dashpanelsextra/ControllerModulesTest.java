/*
 * Checks the lectern module holding Create's linked controller or a tweaked controller. controller
 * builds a stack whose custom data ties each given slot to a book/"slot<n>" frequency and records
 * a hub position. The tests insert that stack and feed input arrays through TestGame.send. They
 * then check the handlers' pressed state or strength per frequency and the signal store at the
 * hub. A sneak-use ejects the controller, which must release its frequencies and hand the same
 * stack back.
 */
package com.rensadex.dashpanelsextra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.getitemfromblock.create_tweaked_controllers.TweakedControllersStandIn;
import com.getitemfromblock.create_tweaked_controllers.controller.TweakedLinkedControllerServerHandler;
import com.simibubi.create.CreateStandIn;
import com.simibubi.create.content.redstone.link.controller.LinkedControllerItem;
import com.simibubi.create.content.redstone.link.controller.LinkedControllerItem.Frequency;
import com.simibubi.create.content.redstone.link.controller.LinkedControllerServerHandler;

import edn.stratodonut.drivebywire.compat.ControllerSignalStore;

import moth.boxxed.panels.api.module.Module;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;

import standin.Game;

/** The lectern module with Create's linked controller or a tweaked controller in it. */
class ControllerModulesTest {
    /** A controller whose slots carry frequencies ("book"/"<slot>") and that is linked to a wire hub. */
    private static ItemStack controller(Item item, BlockPos hub, int... slots) {
        // Slot 5, for example, becomes "Frequency5" with First "minecraft:book" and Second
        // "slot5". frequency(5) builds the matching Frequency, so the handler lookups agree with
        // the stack.
        CompoundTag tag = new CompoundTag();
        for (int slot : slots) {
            CompoundTag pair = new CompoundTag();
            pair.putString("First", "minecraft:book");
            pair.putString("Second", "slot" + slot);
            tag.put("Frequency" + slot, pair);
        }
        // The tests later read signals at this same hub position.
        tag.put("HubPos", NbtUtils.writeBlockPos(hub));
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    private static Frequency frequency(int slot) {
        return new Frequency("minecraft:book", "slot" + slot);
    }

    /**
     * Counts only a stack of the item whose slot 0 frequency is still book/slot0, so a controller
     * that lost its data would fail.
     */
    private static boolean gotBack(Item item) {
        return Game.serverPlayer().getInventory().items.stream()
                .anyMatch(stack -> stack.is(item) && LinkedControllerItem.toFrequency(stack, 0).equals(frequency(0)));
    }

    /**
     * Shift is let go straight after, so later uses in the same test are plain uses.
     */
    private static void sneakUse(BlockPos panel) {
        Game.setShiftKeyDown(true);
        TestGame.use(panel, 3, 3);
        Game.setShiftKeyDown(false);
    }

    // Job 29.
    @Test
    void linkedControllerPressesReachCreateAndHubAndSneakingTakesItBack() {
        BlockPos panel = TestGame.newPanel();
        BlockPos hub = panel.offset(0, 5, 0);
        // Placing a vanilla lectern item on the panel makes the lectern module.
        Module lectern = TestGame.place(panel, Items.LECTERN, 2, 2);
        ItemStack controller = controller(CreateStandIn.LINKED_CONTROLLER.get(), hub, 0, 4, 5);
        TestGame.use(panel, 3, 3, controller);
        assertTrue(TestGame.data(lectern).getBoolean("controller"));
        assertTrue(Game.serverPlayer().getMainHandItem().isEmpty(), "the controller left the hand");

        // Holding the use key before the use turns it into a hold, which takes the controller in
        // hand.
        Minecraft.getInstance().options.keyUse.setDown(true);
        TestGame.use(panel, 3, 3); // holding use on the lectern takes the controller in hand
        assertTrue(TestGame.data(lectern).getBoolean("active"));
        // A frame of the hold polls the keyboard: nothing is held, so nothing changes.
        DashPanelsExtraClient.LINKED_CONTROLLER_HOLD.renderGui(new GuiGraphics(Minecraft.getInstance(), new MultiBufferSource.BufferSource()), 0.0F);
        assertTrue(TestGame.data(lectern).getBoolean("active"));
        // Letting go ends the hold and clears "active".
        Game.releaseUse();
        assertFalse(TestGame.data(lectern).getBoolean("active"));

        TestGame.send(lectern, 0, 0, 1, 0, 0, 0, 1); // forward held
        assertTrue(LinkedControllerServerHandler.isPressed(Game.serverLevel(), frequency(0)));
        assertEquals(15, ControllerSignalStore.getSignal(Game.serverLevel(), hub, "keyUp"));

        TestGame.send(lectern, 0, 0, 0, 1, 0, 0, 1); // forward let go, backward held
        assertFalse(LinkedControllerServerHandler.isPressed(Game.serverLevel(), frequency(0)));
        assertEquals(0, ControllerSignalStore.getSignal(Game.serverLevel(), hub, "keyUp"));
        assertEquals(15, ControllerSignalStore.getSignal(Game.serverLevel(), hub, "keyDown"));

        // Create's slots are up, down, left, right, jump, shift: Shift (the bottom button) is slot 5.
        TestGame.send(lectern, 0, 0, 0, 0, 1, 0, 1);
        assertTrue(LinkedControllerServerHandler.isPressed(Game.serverLevel(), frequency(5)));
        assertFalse(LinkedControllerServerHandler.isPressed(Game.serverLevel(), frequency(4)));

        // Forward is pressed again before ejecting, so the checks below prove ejecting lets it go.
        TestGame.send(lectern, 0, 0, 1, 0, 0, 0, 1);
        sneakUse(panel);
        assertFalse(TestGame.data(lectern).getBoolean("controller"));
        assertFalse(LinkedControllerServerHandler.isPressed(Game.serverLevel(), frequency(0)), "ejecting releases");
        assertEquals(0, ControllerSignalStore.getSignal(Game.serverLevel(), hub, "keyUp"));
        assertTrue(gotBack(CreateStandIn.LINKED_CONTROLLER.get()), "the same controller, frequencies kept, is given back");
    }

    // Jobs 4 (a tweaked controller into the selected lectern) and 29.
    @Test
    void tweakedControllerSendsButtonsAndAxesByFrequency() {
        BlockPos panel = TestGame.newPanel();
        BlockPos hub = panel.offset(0, 5, 0);
        // This test places the lectern from the mod's own linked controller item instead of a
        // vanilla lectern.
        Module lectern = TestGame.place(panel, DashPanelsExtra.LINKED_CONTROLLER.get(), 2, 2);
        TestGame.use(panel, 3, 3, controller(TweakedControllersStandIn.TWEAKED_LINKED_CONTROLLER.get(), hub, 0, 15, 23));
        // The lectern records a tweaked controller as kind 2.
        assertEquals(2, TestGame.data(lectern).getInt("controller_kind"));

        // The tweaked controller takes 28 input values, and any left at zero send nothing.
        int[] values = new int[28];
        values[10] = 15; // button slot 0
        values[5] = 9;   // axis slot 15
        values[8] = 3;   // left trigger: axis slot 23 ...
        values[25] = 12; // ... which output 25 shares; the stronger wins
        values[27] = 1;
        TestGame.send(lectern, values);
        assertEquals(15, TweakedLinkedControllerServerHandler.getStrength(Game.serverLevel(), frequency(0)));
        assertEquals(9, TweakedLinkedControllerServerHandler.getStrength(Game.serverLevel(), frequency(15)));
        assertEquals(12, TweakedLinkedControllerServerHandler.getStrength(Game.serverLevel(), frequency(23)));
        assertEquals(15, ControllerSignalStore.getSignal(Game.serverLevel(), hub, "buttonA"));
        assertEquals(9, ControllerSignalStore.getSignal(Game.serverLevel(), hub, "axisLeftX+"));
        assertEquals(12, ControllerSignalStore.getSignal(Game.serverLevel(), hub, "axisTriggerLeft"));

        sneakUse(panel);
        // After ejecting, both the handler strength and the hub signal fall back to 0.
        assertEquals(0, TweakedLinkedControllerServerHandler.getStrength(Game.serverLevel(), frequency(0)));
        assertEquals(0, ControllerSignalStore.getSignal(Game.serverLevel(), hub, "buttonA"));
        assertTrue(gotBack(TweakedControllersStandIn.TWEAKED_LINKED_CONTROLLER.get()));
    }
}
