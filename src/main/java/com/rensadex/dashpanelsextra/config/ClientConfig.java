/*
 * Holds the client-side settings for the panel overview interface: a horizontal offset, a vertical
 * offset and a size percentage, grouped under the panel_overview section. The static initializer
 * builds the spec once. The getters read the current values. save writes all three and then
 * persists the spec.
 */
package com.rensadex.dashpanelsextra.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ClientConfig {
    public static final ModConfigSpec SPEC;

    private static final ModConfigSpec.IntValue INTERFACE_X;
    private static final ModConfigSpec.IntValue INTERFACE_Y;
    private static final ModConfigSpec.IntValue INTERFACE_SCALE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("panel_overview");
        INTERFACE_X = builder
            .comment("Horizontal offset in GUI pixels from the centered position.")
            .defineInRange("x_offset", 0, -200, 200);

        INTERFACE_Y = builder
            .comment("Vertical offset in GUI pixels from the default position above the hotbar.")
            .defineInRange("y_offset", 0, -100, 100);

        INTERFACE_SCALE = builder
            .comment("Interface size as a percentage of the default size.")
            .defineInRange("scale_percent", 100, 25, 200);
        builder.pop();

        SPEC = builder.build();
    }

    private ClientConfig() {
    }

    public static int xOffset() {
        return INTERFACE_X.get();
    }

    public static int yOffset() {
        return INTERFACE_Y.get();
    }

    public static int scalePercent() {
        return INTERFACE_SCALE.get();
    }

    /**
     * Turns the percentage into a multiplier, e.g. 150 becomes 1.5F; the defined range of 25 to
     * 200 maps to 0.25 to 2.0.
     */
    public static float scale() {
        return scalePercent() / 100.0F;
    }

    /**
     * Sets all three values before the single SPEC.save() call, so one write stores them together.
     */
    public static void save(int x, int y, int scalePercent) {
        INTERFACE_X.set(x);
        INTERFACE_Y.set(y);
        INTERFACE_SCALE.set(scalePercent);
        SPEC.save();
    }
}
