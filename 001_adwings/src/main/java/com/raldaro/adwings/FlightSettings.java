/*
 * Immutable bundle of flight rules. The compact constructor rejects any non-finite or negative
 * amount, multipliers below 1, negative tick counts, a roll shorter than one tick, and a default
 * level outside 1 to 10.
 */
package com.raldaro.adwings;

public record FlightSettings(
        boolean enabledByDefault,
        double startingStamina,
        double maxStamina,
        double drainPerSecond,
        double regenPerSecond,
        int regenDelayTicks,
        int flyCooldownTicks,
        int rollCooldownTicks,
        double rollCost,
        int rollDurationTicks,
        double sprintDrainMultiplier,
        double sprintSpeedMultiplier,
        double minimumTakeoffStamina,
        int defaultLevel) {
    public FlightSettings {
        if (!Double.isFinite(maxStamina) || maxStamina <= 0.0
                || !Double.isFinite(startingStamina) || startingStamina < 0.0
                || !Double.isFinite(drainPerSecond) || drainPerSecond < 0.0
                || !Double.isFinite(regenPerSecond) || regenPerSecond < 0.0
                || !Double.isFinite(rollCost) || rollCost < 0.0
                || !Double.isFinite(minimumTakeoffStamina) || minimumTakeoffStamina < 0.0
                || !Double.isFinite(sprintDrainMultiplier) || sprintDrainMultiplier < 1.0
                || !Double.isFinite(sprintSpeedMultiplier) || sprintSpeedMultiplier < 1.0
                || regenDelayTicks < 0 || flyCooldownTicks < 0 || rollCooldownTicks < 0
                || rollDurationTicks < 1 || defaultLevel < 1 || defaultLevel > 10) {
            throw new IllegalArgumentException("Invalid wing flight settings");
        }
    }

    public static FlightSettings defaults() {
        // Positional values: off by default, 10 starting stamina, 100 max, drain and regen 1, a
        // 40-tick regen delay, 20-tick fly and roll cooldowns, roll cost 5 over 12 ticks, both
        // sprint multipliers 2, take-off minimum 1, level 1.
        return new FlightSettings(false, 10.0, 100.0, 1.0, 1.0, 40, 20, 20, 5.0, 12, 2.0, 2.0, 1.0, 1);
    }
}
