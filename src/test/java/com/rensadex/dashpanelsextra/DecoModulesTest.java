/*
 * Checks the decorative modules on a fresh panel. Uses with the book, paper and flower pot stacks
 * add or take items between hand and module, and each module's saved count is checked. Rendering
 * records which models and font text were drawn. TestGame.drawnModels and the font's drawn list
 * then show which stack size or model each module shows.
 */
package com.rensadex.dashpanelsextra;

import static com.rensadex.dashpanelsextra.TestGame.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import moth.boxxed.panels.api.module.Module;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Game;

/** The decorative modules: book, paper and flower pot stacks, and the model-only modules. */
class DecoModulesTest {
    /**
     * Every model path the deco modules draw starts with this prefix.
     */
    private static final String MODELS = "dashpanelsextra:block/";

    // Job 21.
    @Test
    void bookStackGrowsToThreeAndGivesBackAllButTheLastBook() {
        BlockPos panel = TestGame.newPanel();
        Module books = TestGame.place(panel, Items.BOOK, 1, 1);

        // Five books and three uses end at count 3 with 3 in hand. Placing is the first book, two
        // uses add one each, and the third is refused at the cap.
        ItemStack held = new ItemStack(Items.BOOK, 5);
        for (int i = 0; i < 3; i++) {
            TestGame.use(panel, 2, 2, held);
            // The hand is read again after each use before the next one.
            held = Game.serverPlayer().getMainHandItem();
        }
        assertEquals(3, data(books).getInt("count"));
        assertEquals(3, held.getCount());
        TestGame.render(panel);
        // A stack of three draws stack_2, so the model names count from zero.
        assertEquals(MODELS + "book_deco/stacks/stack_2", TestGame.drawnModels().getFirst());

        // Each use empties the hand first; a book taken back lands in it.
        TestGame.use(panel, 2, 2);
        TestGame.use(panel, 2, 2);
        assertEquals(1, data(books).getInt("count"));
        assertTrue(Game.serverPlayer().getMainHandItem().is(Items.BOOK));
        // At a count of 1 the last book stays and the hand stays empty.
        TestGame.use(panel, 2, 2);
        assertEquals(1, data(books).getInt("count"));
        assertTrue(Game.serverPlayer().getMainHandItem().isEmpty());
    }

    // Job 21.
    @Test
    void paperStackHoldsEightSheetsWithItsNameOnTheTopOne() {
        BlockPos panel = TestGame.newPanel();
        Module paper = TestGame.place(panel, Items.PAPER, 1, 1);

        // Ten sheets and eight uses end at count 8 with 3 in hand. Placing is the first sheet,
        // seven uses add one each, and the eighth is refused at the cap.
        ItemStack held = new ItemStack(Items.PAPER, 10);
        for (int i = 0; i < 8; i++) {
            TestGame.use(panel, 2, 2, held);
            held = Game.serverPlayer().getMainHandItem();
        }
        assertEquals(8, data(paper).getInt("count"));
        assertEquals(3, held.getCount());
        TestGame.render(panel);
        // Eight sheets draw stack_7, the same zero-based naming as the books.
        assertEquals(MODELS + "paper_deco/stacks/stack_7", TestGame.drawnModels().getFirst());
        // The top sheet's name, "paper", is the first text the font drew.
        assertEquals("paper", Minecraft.getInstance().font.drawn.getFirst().text());
    }

    // Job 21.
    @Test
    void flowerPotPlantsOneFlowerAndGivesItBackToAnEmptyHand() {
        BlockPos panel = TestGame.newPanel();
        Module pot = TestGame.place(panel, Items.FLOWER_POT, 1, 1);
        Item poppy = poppy();

        // A book is not a flower, so the pot stays empty and the book is not taken.
        TestGame.use(panel, 2, 2, new ItemStack(Items.BOOK));
        assertFalse(data(pot).contains("flower"));
        TestGame.use(panel, 2, 2, new ItemStack(poppy, 3));
        assertEquals(2, Game.serverPlayer().getMainHandItem().getCount());
        // A second poppy is refused while one is planted, so the hand keeps two.
        TestGame.use(panel, 2, 2, Game.serverPlayer().getMainHandItem());
        assertEquals(2, Game.serverPlayer().getMainHandItem().getCount());
        assertEquals(1, data(pot).getCompound("flower").getInt("count"));

        // An empty-hand use returns the flower to the hand.
        TestGame.use(panel, 2, 2);
        assertFalse(data(pot).contains("flower"));
        assertTrue(Game.serverPlayer().getMainHandItem().is(poppy));
    }

    // Job 21.
    @Test
    void modelOnlyModulesDrawTheirModels() {
        BlockPos panel = TestGame.newPanel();
        TestGame.place(panel, DashPanelsExtra.SMALL_LABEL.get(), 0, 0);
        TestGame.place(panel, DashPanelsExtra.PANEL_VIEW.get(), 4, 0);
        // The nixie tube is placed by its module's associatedItem rather than an item field of its
        // own.
        TestGame.place(panel, DashPanelsExtra.NIXIE_TUBE_MODULE.get().associatedItem, 8, 0);
        // The panel view item makes a module named "panel_viewer".
        assertNotNull(TestGame.panel(panel).getModule("panel_viewer"));

        TestGame.render(panel);
        assertEquals(List.of(MODELS + "label/small_label", MODELS + "panel_view/base",
                MODELS + "panel_view/button", MODELS + "nixie_tube/nixie_tube"), TestGame.drawnModels());
        assertEquals(2, Minecraft.getInstance().font.drawn.stream().filter(d -> d.text().equals("0")).count());
    }

    /** A vanilla flower, as the game's items and the flowers tag data give it. */
    private static Item poppy() {
        // The poppy is registered and bound to the flowers tag only when absent. Repeated calls in
        // one run then get the same item.
        ResourceLocation id = ResourceLocation.withDefaultNamespace("poppy");
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            BuiltInRegistries.ITEM.bindTag(ItemTags.FLOWERS, Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties())));
        }
        return BuiltInRegistries.ITEM.get(id);
    }
}
