/*
 * Declares the client-side settings and builds their spec once in a static block, so every value
 * is defined before SPEC is built and registered by the client entry point. Boolean switches
 * control the camera, roll, stamina HUD and particles; integer ranges place and size the HUD, and
 * a double range sets wing scale.
 */
package com.raldaro.adwings.client;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class WingsClientConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue THIRD_PERSON;
    public static final ModConfigSpec.BooleanValue SHOW_STAMINA;
    public static final ModConfigSpec.BooleanValue ROLL_CAMERA;
    public static final ModConfigSpec.BooleanValue PARTICLES;
    public static final ModConfigSpec.IntValue HUD_X;
    public static final ModConfigSpec.IntValue HUD_BOTTOM;
    public static final ModConfigSpec.IntValue HUD_HEIGHT;
    public static final ModConfigSpec.DoubleValue WING_SCALE;

    static {
        var b = new ModConfigSpec.Builder();
        THIRD_PERSON = b.comment("Switch to ordinary following third-person view while wings are deployed, then restore the previous view.")
                .translation("adwings.config.thirdPerson").define("thirdPersonFlight", true);
        ROLL_CAMERA = b.comment("Roll the camera with a barrel roll. The player model rolls even when this is false.")
                .translation("adwings.config.rollCamera").define("rollCamera", false);
        SHOW_STAMINA = b.translation("adwings.config.showStamina").define("showStamina", true);
        // Offset from screen centre in pixels; the default -107 puts the bar left of centre, and
        // WingViews clamps it again to the screen.
        HUD_X = b.comment("Horizontal position relative to screen centre.").translation("adwings.config.hudX")
                .defineInRange("hudOffsetX", -107, -1000, 1000);
        // Distance of the bar's bottom from the screen's bottom edge, 0 to 500 pixels.
        HUD_BOTTOM = b.translation("adwings.config.hudBottom").defineInRange("hudBottomOffset", 36, 0, 500);
        // Bar height, 20 to 120 pixels; WingViews may shorten it on small screens.
        HUD_HEIGHT = b.translation("adwings.config.hudHeight").defineInRange("hudHeight", 48, 20, 120);
        WING_SCALE = b.translation("adwings.config.wingScale").defineInRange("wingScale", 1.0, 0.4, 2.0);
        PARTICLES = b.translation("adwings.config.particles").define("flightParticles", true);
        SPEC = b.build();
    }

    private WingsClientConfig() {
    }
}
