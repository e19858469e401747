package com.rensadex.dashpanelsextra;

import static com.rensadex.dashpanelsextra.TestGame.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rensadex.dashpanelsextra.client.KeycardInscriptionScreen;
import com.rensadex.dashpanelsextra.item.KeycardItem;
import com.rensadex.dashpanelsextra.network.KeycardInscribePacket;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.module.interaction.ModuleHoldInteractionManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The key lock with module keys, and the keycard reader with inscribed keycards. */
class KeyModulesTest {
    @AfterEach
    void reset() {
        ModuleHoldInteractionManager.stop();
        Game.setShiftKeyDown(false);
        Minecraft.getInstance().setScreen(null);
    }

    // Job 22.
    @Test
    void keyLockBindsFirstKeyAndTurnsByKeyHold() {
        BlockPos panel = TestGame.newPanel();
        Module lock = TestGame.place(panel, DashPanelsExtra.KEY_LOCK.get(), 1, 1);
        Module nixie = TestGame.nixieReading(panel, "key_lock");

        TestGame.use(panel, 1, 2, key());
        assertTrue(data(lock).hasUUID("bound_key_id"));
        assertTrue(data(lock).contains("inserted_key"));
        assertTrue(Game.serverPlayer().getMainHandItem().isEmpty());

        // With a key in the lock, using a key turns it on the server and starts the client hold.
        TestGame.use(panel, 1, 2, key());
        TestGame.tick();
        assertTrue(data(lock).getBoolean("active"));
        assertEquals("15", data(nixie).getString("characters"));
        var hold = DashPanelsExtraClient.KEY_LOCK_HOLD;
        assertTrue(hold.isActive());
        Game.moveMouse(90, 0);
        Game.moveMouse(0, 90);
        TestGame.tick();
        assertFalse(data(lock).getBoolean("active"));
        assertEquals("00", data(nixie).getString("characters"));
    }

    // Job 22.
    @Test
    void keyLockTurnsAwayOtherKeysUntilTheBoundKeyUnbindsIt() {
        BlockPos panel = TestGame.newPanel();
        Module lock = TestGame.place(panel, DashPanelsExtra.KEY_LOCK.get(), 1, 1);
        TestGame.use(panel, 1, 2, key());
        ItemStack bound = ItemStack.parseOptional(Game.serverLevel().registryAccess(), data(lock).getCompound("inserted_key"));

        Game.setShiftKeyDown(true);
        TestGame.use(panel, 1, 2);
        assertFalse(data(lock).contains("inserted_key"));
        assertTrue(ItemStack.isSameItemSameComponents(bound, Game.serverPlayer().getMainHandItem()));

        Game.setShiftKeyDown(false);
        TestGame.use(panel, 1, 2, key());
        assertFalse(data(lock).contains("inserted_key"));
        assertEquals(1, Game.serverPlayer().getMainHandItem().getCount());

        Game.setShiftKeyDown(true);
        TestGame.use(panel, 1, 2, bound);
        assertFalse(data(lock).hasUUID("bound_key_id"));

        Game.setShiftKeyDown(false);
        TestGame.use(panel, 1, 2, key());
        assertTrue(data(lock).contains("inserted_key"));
    }

    // Job 23.
    @Test
    void sneakUsedKeycardOpensInscriptionScreenThatWritesTheHeldCard() {
        // Sneak-used on an empty spot of a panel, the block use passes and the card itself is used.
        Game.setShiftKeyDown(true);
        TestGame.use(TestGame.newPanel(), 3, 3, new ItemStack(DashPanelsExtra.KEYCARD.get()));
        var screen = assertInstanceOf(KeycardInscriptionScreen.class, Minecraft.getInstance().screen);

        for (char c : " Gate 7 ".toCharArray()) {
            screen.charTyped(c, 0);
        }
        screen.keyPressed(257, 0, 0);
        assertNull(Minecraft.getInstance().screen);
        ItemStack card = Game.serverPlayer().getMainHandItem();
        assertEquals("Gate 7", KeycardItem.getInscription(card).orElseThrow());
        assertTrue(card.getItem().isFoil(card));

        // A control character is dropped and an all-blank inscription clears the card.
        PacketDistributor.sendToServer(new KeycardInscribePacket(true, "A\u0007B"));
        assertEquals("AB", KeycardItem.getInscription(card).orElseThrow());
        PacketDistributor.sendToServer(new KeycardInscribePacket(true, "   "));
        assertFalse(card.getItem().isFoil(card));
    }

    // Job 23.
    @Test
    void keycardReaderBindsFirstCardAndPulsesOnlyForAFullSwipeOfIt() {
        BlockPos panel = TestGame.newPanel();
        Module reader = TestGame.place(panel, DashPanelsExtra.KEYCARD_READER.get(), 1, 1);
        Module nixie = TestGame.nixieReading(panel, "keycard_reader");
        var hold = DashPanelsExtraClient.KEYCARD_READER_HOLD;

        TestGame.use(panel, 3, 3, card("alpha"));
        assertEquals("alpha", data(reader).getString("bound_inscription"));
        assertTrue(hold.isActive());
        Game.moveMouse(0, -260);
        Game.releaseUse();
        TestGame.tick();
        assertEquals("15", data(nixie).getString("characters"));
        for (int i = 0; i < 10; i++) {
            TestGame.tick();
        }
        assertEquals("00", data(nixie).getString("characters"));

        // Half a swipe is cancelled; a full swipe of another card is rejected.
        TestGame.use(panel, 3, 3, card("beta"));
        assertTrue(data(reader).getBoolean("swipe_armed"));
        Game.moveMouse(0, -130);
        ModuleHoldInteractionManager.stop();
        assertFalse(data(reader).getBoolean("swipe_armed"));
        TestGame.use(panel, 3, 3, card("beta"));
        Game.moveMouse(0, -260);
        ModuleHoldInteractionManager.stop();
        assertEquals(10, data(reader).getInt("rejected_ticks"));
        assertEquals(0, data(reader).getInt("pulse_ticks"));
        assertEquals("alpha", data(reader).getString("bound_inscription"));
    }

    private static ItemStack key() {
        return new ItemStack(DashPanelsExtra.MODULE_KEY.get());
    }

    private static ItemStack card(String inscription) {
        ItemStack card = new ItemStack(DashPanelsExtra.KEYCARD.get());
        KeycardItem.setInscription(card, inscription);
        return card;
    }
}
