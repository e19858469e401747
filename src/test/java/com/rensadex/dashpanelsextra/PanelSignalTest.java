package com.rensadex.dashpanelsextra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;
import standin.Game;

class PanelSignalTest {
    // Jobs 7 and 17.
    @Test
    void switchLightsBulbThroughTwoBoundCables() {
        BlockPos panel = TestGame.newPanel();
        TestGame.cable(panel.offset(-1, 0, 0), "long_switch");
        TestGame.cable(panel.offset(-1, -1, 0), "wide_indicator_bulb");
        TestGame.place(panel, DashPanelsExtra.LONG_SWITCH.get(), 2, 2);
        Module bulb = TestGame.place(panel, DashPanelsExtra.WIDE_INDICATOR_BULB.get(), 8, 2);

        TestGame.use(panel, 2, 2);
        TestGame.tick();

        assertEquals(true, TestGame.data(bulb).getBoolean("lit"));
    }

    // Job 7 (state saved).
    @Test
    void modulesAndTheirStateSurviveThePanelsSaveAndLoad() {
        BlockPos pos = TestGame.newPanel();
        TestGame.place(pos, DashPanelsExtra.LONG_SWITCH.get(), 2, 2);
        TestGame.use(pos, 2, 2);
        AbstractPanelBlockEntity panel = TestGame.panel(pos);
        CompoundTag saved = panel.saveWithoutMetadata(Game.serverLevel().registryAccess());

        AbstractPanelBlockEntity loaded = (AbstractPanelBlockEntity) panel.getType().create(pos, panel.getBlockState());
        loaded.loadWithComponents(saved, Game.serverLevel().registryAccess());

        assertEquals(true, TestGame.data(loaded.getModule("long_switch")).getBoolean("active"));
    }
}
