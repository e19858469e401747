/*
 * Checks how a right click on a panel is routed by sneaking, creative mode and the held item. It
 * covers painting with a brush, placing linked controllers from lecterns or controller items, and
 * clicks that reach modules while sneaking. reset puts back the shift key, the creative flag and
 * the open screen after each test, since tests change all three through the shared Game. moduleAt
 * finds a placed module by its cell.
 */
package com.rensadex.dashpanelsextra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rensadex.dashpanelsextra.client.PanelPaintingScreen;
import com.rensadex.dashpanelsextra.module.LinkedControllerModule;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.index.PanelItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** DashPanelsExtra.onRightClickBlock as the game's right click reaches it. */
class RightClickRoutingTest {
    @AfterEach
    void reset() {
        Game.setShiftKeyDown(false);
        Game.serverPlayer().getAbilities().instabuild = false;
        Minecraft.getInstance().setScreen(null);
    }

    // Jobs 5 and 31.
    @Test
    void sneakingWithPaintBrushOpensPaintingScreen() {
        BlockPos panel = TestGame.newPanel();
        Game.setShiftKeyDown(true);

        assertEquals(InteractionResult.SUCCESS, TestGame.use(panel, 3, 3, new ItemStack(PanelItems.PAINT_BRUSH.get())));
        assertInstanceOf(PanelPaintingScreen.class, Minecraft.getInstance().screen);
    }

    // Jobs 4 and 33 (the lectern given back).
    @Test
    void lecternOrControllerPlacesLinkedControllerTakingOneItemOutsideCreative() {
        BlockPos panel = TestGame.newPanel();

        // Outside creative one of the two lecterns is used up, leaving 1 in hand.
        TestGame.use(panel, 0, 0, new ItemStack(Items.LECTERN, 2));
        assertEquals(1, Game.serverPlayer().getMainHandItem().getCount());
        assertInstanceOf(LinkedControllerModule.class, moduleAt(panel, 0, 0));

        // In creative the two controller items stay in hand.
        Game.serverPlayer().getAbilities().instabuild = true;
        TestGame.use(panel, 8, 0, new ItemStack(DashPanelsExtra.LINKED_CONTROLLER.get(), 2));
        assertEquals(2, Game.serverPlayer().getMainHandItem().getCount());
        assertInstanceOf(LinkedControllerModule.class, moduleAt(panel, 8, 0));
        // The panel gives lecterns back for the placed controller modules.
        assertTrue(TestGame.panel(panel).container.getItem(0).is(Items.LECTERN));
    }

    // Job 5.
    @Test
    void specialClicksReachModulesWhileSneakingWithAnItem() {
        BlockPos panel = TestGame.newPanel();
        Module book = TestGame.place(panel, Items.BOOK, 0, 0);
        TestGame.place(panel, Items.LECTERN, 8, 0);
        // Using Create's linked controller on the lectern module at (8, 0) puts a controller in it
        // for the later eject.
        TestGame.use(panel, 8, 0, new ItemStack(BuiltInRegistries.ITEM.get(
            ResourceLocation.fromNamespaceAndPath("create", "linked_controller"))));
        Game.setShiftKeyDown(true);

        // A book on the book stack is taken even while sneaking; paper is not this module's item.
        TestGame.use(panel, 0, 0, new ItemStack(Items.BOOK));
        // Paper passes, and the count of 2 is the placed book plus the one added while sneaking.
        assertEquals(InteractionResult.PASS, TestGame.use(panel, 0, 0, new ItemStack(Items.PAPER)));
        assertEquals(2, TestGame.data(book).getInt("count"));

        // Sneak-use ejects the controller whatever is in hand.
        assertEquals(InteractionResult.SUCCESS, TestGame.use(panel, 8, 0, new ItemStack(Items.PAPER)));
        // The ejected controller ends up in the player's inventory, matched by the item path
        // linked_controller.
        assertTrue(Game.serverPlayer().getInventory().items.stream()
            .anyMatch(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals("linked_controller")));
    }

    private static Module moduleAt(BlockPos panel, int x, int y) {
        // Scans every placed module for one whose getPos equals (x, y); a cell with no module
        // there gives null.
        return TestGame.panel(panel).getModules().stream().map(entry -> entry.getValue())
            .filter(module -> module.getPos().x == x && module.getPos().y == y).findFirst().orElse(null);
    }
}
