/*
 * Builds a decorative panel module one unit wide and three tall that draws the client's vertical
 * wiring line model.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;

public final class VerticalWiringLineModule extends DecorativeModule {
    public VerticalWiringLineModule(final int x, final int y) {
        super(DashPanelsExtra.VERTICAL_WIRING_LINE_MODULE.get(), x, y, 1, 3, () -> DashPanelsExtraClient.VERTICAL_WIRING_LINE);
    }
}
