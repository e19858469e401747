/*
 * Builds a decorative panel module one unit wide and two tall that draws the client's vertical
 * wiring dash model.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;

public final class VerticalWiringDashModule extends DecorativeModule {
    public VerticalWiringDashModule(final int x, final int y) {
        super(DashPanelsExtra.VERTICAL_WIRING_DASH_MODULE.get(), x, y, 1, 2, () -> DashPanelsExtraClient.VERTICAL_WIRING_DASH);
    }
}
