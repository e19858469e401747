/*
 * A one-by-one decorative panel module, handed a supplier of the client's wiring nub model.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;

public final class WiringNubModule extends DecorativeModule {
    public WiringNubModule(int x, int y) {
        super(DashPanelsExtra.WIRING_NUB_MODULE.get(), x, y, 1, 1, () -> DashPanelsExtraClient.WIRING_NUB);
    }
}
