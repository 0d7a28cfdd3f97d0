/*
 * Converts yaw, pitch and movement inputs into a world-space direction, and clamps single input
 * axes to -1 through 1.
 */
package com.raldaro.adwings;

public final class FlightVector {
    public record Direction(double x, double y, double z) {
    }

    private FlightVector() {
    }

    public static float axis(float value) {
        return Float.isFinite(value) ? Math.max(-1.0f, Math.min(1.0f, value)) : 0.0f;
    }

    public static Direction input(float yaw, float pitch, double forward, double left, double vertical) {
        double y = Math.toRadians(yaw);
        double p = Math.toRadians(Math.max(-90.0f, Math.min(90.0f, pitch)));
        double x = left * Math.cos(y) - forward * Math.cos(p) * Math.sin(y);
        double up = vertical - forward * Math.sin(p);
        double z = left * Math.sin(y) + forward * Math.cos(p) * Math.cos(y);
        double length = Math.sqrt(x * x + up * up + z * z);
        // Dividing by at least 1 shrinks only vectors longer than 1, so forward 1 plus left 1 at
        // level pitch becomes length 1 while small inputs keep their size.
        double divisor = Math.max(1.0, length);
        return new Direction(x / divisor, up / divisor, z / divisor);
    }
}
