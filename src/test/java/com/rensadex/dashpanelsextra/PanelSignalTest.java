/*
 * Saves a panel block entity holding a switched-on long switch, creates a fresh block entity of
 * the same type at the same position, loads the saved tag into it, and checks that the switch's
 * active flag came back.
 */
package com.rensadex.dashpanelsextra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;
import standin.Game;

class PanelSignalTest {
    // Job 7 (state saved).
    @Test
    void modulesAndTheirStateSurviveThePanelsSaveAndLoad() {
        BlockPos pos = TestGame.newPanel();
        TestGame.place(pos, DashPanelsExtra.LONG_SWITCH.get(), 2, 2);
        TestGame.use(pos, 2, 2);
        AbstractPanelBlockEntity panel = TestGame.panel(pos);
        CompoundTag saved = panel.saveWithoutMetadata(Game.serverLevel().registryAccess());

        // The new instance is built from the panel's own type and state, so the module and its
        // state can only come from the loaded tag.
        AbstractPanelBlockEntity loaded = (AbstractPanelBlockEntity) panel.getType().create(pos, panel.getBlockState());
        loaded.loadWithComponents(saved, Game.serverLevel().registryAccess());

        assertEquals(true, TestGame.data(loaded.getModule("long_switch")).getBoolean("active"));
    }
}
