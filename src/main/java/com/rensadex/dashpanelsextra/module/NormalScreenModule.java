/*
 * A screen module marked as a multi-output; its constructor and setValues both pass straight to
 * the ScreenModule parent.
 */
package com.rensadex.dashpanelsextra.module;

import java.util.function.BiConsumer;

import moth.boxxed.panels.api.module.io.IMultiOutput;

public final class NormalScreenModule extends ScreenModule implements IMultiOutput {

    public NormalScreenModule(final int x, final int y) {
        super(x, y);
    }

    @Override
	public void setValues(final BiConsumer<String, AnalogRunnable> consumer) {
        super.setValues(consumer);
    }
}
