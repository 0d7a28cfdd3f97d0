/*
 * Shapes a barrel roll over progress 0 to 1. alignment eases in across the first 18% and out
 * across the last 18%, spin turns a full 360 degrees across the middle 64%, and pitch and bank are
 * blended by alignment.
 */
package com.raldaro.adwings;

public final class FlightAttitude {
    private FlightAttitude() {}

    public static float alignment(float progress) {
        if (progress <= 0.0f || progress >= 1.0f) {
            return 0.0f;
        }
        return smooth(Math.min(progress / 0.18f, (1.0f - progress) / 0.18f));
    }

    public static float spin(float progress) {
        return 360.0f * smooth((progress - 0.18f) / 0.64f);
    }

    public static float pitch(float normalLean, float forward, float lookPitch, float progress) {
        float normal = normalLean - lookPitch * Math.max(0.0f, forward);
        // At full alignment the pitch becomes -90 minus lookPitch, whatever the normal lean was.
        return normal + alignment(progress) * (-90.0f - lookPitch - normal);
    }

    public static float bank(float bank, float progress) {
        return bank * (1.0f - alignment(progress));
    }

    private static float smooth(float value) {
        float t = Math.max(0.0f, Math.min(1.0f, value));
        return t * t * (3.0f - 2.0f * t);
    }
}
