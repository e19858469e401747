/*
 * Places a decorative module three cells wide and one tall, passing its client model as a supplier
 * so the client field is read only when the supplier is called.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;

/**
 * Decorative 3x1 wiring line module.
 */
public final class HorizontalWiringLineModule extends DecorativeModule {
    public HorizontalWiringLineModule(final int x, final int y) {
        super(
                DashPanelsExtra.HORIZONTAL_WIRING_LINE_MODULE.get(),
                x,
                y,
                3,
                1,
                () -> DashPanelsExtraClient.HORIZONTAL_WIRING_LINE
        );
    }
}
