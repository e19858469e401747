/*
 * Places a decorative module two cells wide and one tall, passing its client model as a supplier
 * so the client field is read only when the supplier is called.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;

/**
 * Decorative 2x1 wiring module.
 */
public final class HorizontalWiringDashModule extends DecorativeModule {
    public HorizontalWiringDashModule(final int x, final int y) {
        super(
                DashPanelsExtra.HORIZONTAL_WIRING_DASH_MODULE.get(),
                x,
                y,
                2,
                1,
                () -> DashPanelsExtraClient.HORIZONTAL_WIRING_DASH
        );
    }
}
