/*
 * A decorative module built with size arguments 3 and 1 and a supplier that hands back the
 * client's small label model.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;

public final class SmallLabelModule extends DecorativeModule {
	public SmallLabelModule(final int x, final int y) {
		super(DashPanelsExtra.SMALL_LABEL_MODULE.get(), x, y, 3, 1,
				() -> DashPanelsExtraClient.SMALL_LABEL);
	}
}
