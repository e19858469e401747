/*
 * Registers one Create display target, a PanelDisplayBoardTarget under the dashpanelsextra
 * namespace, and maps Panels' control-panel block to it. register has to be handed the mod event
 * bus so the deferred entry exists before commonSetup resolves it.
 */
package com.rensadex.dashpanelsextra.compat.create;

import com.simibubi.create.api.behaviour.display.DisplayTarget;
import com.simibubi.create.api.registry.CreateRegistries;

import java.util.function.Supplier;

import moth.boxxed.panels.index.PanelBlocks;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CreateDisplayCompat {
    // Register one Create DisplayTarget and bind it directly to Panels' control-panel
    // block.
    private static final DeferredRegister<DisplayTarget> TARGETS =
            DeferredRegister.create(CreateRegistries.DISPLAY_TARGET, "dashpanelsextra");
    private static final Supplier<PanelDisplayBoardTarget> PANEL_TARGET =
            TARGETS.register("panel_display_board", PanelDisplayBoardTarget::new);

    private CreateDisplayCompat() {
    }

    public static void register(IEventBus modEventBus) {
        TARGETS.register(modEventBus);
    }

    public static void commonSetup() {
        // Both suppliers are resolved only here, after registration has filled them, which is why
        // this binding waits for common setup.
        DisplayTarget.BY_BLOCK.register(PanelBlocks.CONTROL_PANEL.get(), PANEL_TARGET.get());
    }
}
