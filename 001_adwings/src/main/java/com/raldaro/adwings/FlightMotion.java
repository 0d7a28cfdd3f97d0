/*
 * Keeps smoothed wing animation state that is stepped once per tick and read with a partial-tick
 * fraction. step() first copies each value into its old field, then moves it 22% of the way toward
 * a target derived from the inputs. The getters interpolate between old and new values, so
 * rendering between ticks stays continuous.
 */
package com.raldaro.adwings;

public final class FlightMotion {
    private float tilt;
    private float oldTilt;
    private float movement;
    private float oldMovement;
    private float boost;
    private float oldBoost;
    private float phase;
    private float oldPhase;
    private float bank;
    private float oldBank;
    private float forward;
    private float oldForward;

    public void step(boolean deployed, boolean forward, boolean sprint) {
        step(deployed, forward ? 1 : 0, 0, sprint);
    }

    public void step(boolean deployed, float forwardInput, float strafeInput, boolean sprint) {
        // Closed wings zero both inputs so every value eases back to rest, and axis() turns
        // non-finite input into 0.
        forwardInput = deployed ? FlightVector.axis(forwardInput) : 0.0f;
        strafeInput = deployed ? FlightVector.axis(strafeInput) : 0.0f;
        oldTilt = tilt;
        oldMovement = movement;
        oldBoost = boost;
        oldPhase = phase;
        oldBank = bank;
        oldForward = forward;
        forward += (forwardInput - forward) * 0.22f;
        bank += (strafeInput * 24.0f - bank) * 0.22f;
        movement += (Math.min(1.0f, (float) Math.hypot(forwardInput, strafeInput)) - movement) * 0.22f;
        boost += ((forwardInput > 0.1f && sprint ? 1 : 0) - boost) * 0.22f;
        // Forward input leans the body forward (negative): full input reaches -48, or -65 when
        // sprinting, while full backward input leans back to +26.
        float target = forwardInput > 0.0f ? forwardInput * (sprint ? -65 : -48) : -forwardInput * 26.0f;
        tilt += (target - tilt) * 0.22f;
        // The wingbeat period shrinks from 22 ticks at rest to 13 with full movement and boost (22
        // - 3 - 6).
        float stroke = (float) ((Math.PI * 2.0) / (22.0f - movement * 3.0f - boost * 6.0f));
        phase += stroke;
    }

    public float tilt(float partial) {
        return lerp(partial, oldTilt, tilt);
    }

    public float movement(float partial) {
        return lerp(partial, oldMovement, movement);
    }

    public float boost(float partial) {
        return lerp(partial, oldBoost, boost);
    }

    public float phase(float partial) {
        return lerp(partial, oldPhase, phase);
    }

    public float bank(float partial) {
        return lerp(partial, oldBank, bank);
    }

    public float forward(float partial) {
        return lerp(partial, oldForward, forward);
    }

    public static float rollFold(float progress) {
        if (progress <= 0.0f || progress >= 1.0f) {
            return 0.0f;
        }
        // The fold peaks at 1 mid-roll, and the 0.45 exponent keeps it near 1 longer than a plain
        // sine would.
        return (float) Math.pow(Math.sin(Math.PI * progress), 0.45);
    }

    private static float lerp(float t, float a, float b) {
        return a + Math.max(0.0f, Math.min(1.0f, t)) * (b - a);
    }
}
