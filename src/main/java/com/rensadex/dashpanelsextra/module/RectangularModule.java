/*
 * Gives panel modules a fixed rectangular footprint, built once at the origin from width and
 * height and returned unchanged by the final getShape.
 */
package com.rensadex.dashpanelsextra.module;

import moth.boxxed.panels.api.module.ModuleType;
import moth.boxxed.panels.util.PolyVoxel;

abstract class RectangularModule extends moth.boxxed.panels.api.module.Module {
    private final PolyVoxel footprint;

    protected RectangularModule(ModuleType<?> type, int x, int y, int width, int height) {
        super((ModuleType) type, x, y);
        footprint = new PolyVoxel(0, 0, width, height);
    }

    @Override
    public final PolyVoxel getShape() {
        return footprint;
    }
}
