/*
 * Tracks one pilot's wing level, unlocked and selected types, stamina, deployment, input flags,
 * hover mode and tick-based timers. Each mutating call takes the current tick and a
 * FlightSettings. toggle opens or closes the wings. input records forward and sprint, and a new
 * sprint press can start a roll. step runs once per tick: it drains stamina in the air,
 * regenerates it on the ground after a delay, and closes the wings when stamina runs out or flight
 * stops being allowed. Per-second rates are divided by 20 for each step.
 */
package com.raldaro.adwings;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/** Mutable flight state machine for one pilot. */
public final class WingPilot {
    public enum Access {DEFAULT, ENABLED, DISABLED}
    public enum Toggle {OPENED, CLOSED, DENIED, COOLDOWN, EMPTY}
    public enum Roll {NONE, STARTED, COOLDOWN, EMPTY}

    /**
     * Saved level -1 defers to the settings, 0 disables flight, and 1 to 10 are explicit levels.
     * Maximum stamina is ten times the effective level.
     */
    private int level;
    private final EnumSet<WingType> unlocked;
    private WingType selected;
    private double stamina;
    private boolean deployed, forward, sprint, hoverMode;
    /**
     * These are absolute ticks. lastUse sets when regeneration may resume.
     */
    private long nextToggle, nextRoll, rollEnd, lastUse;

    /** Constructor for legacy access-based saves. */
    public WingPilot(Access access, double savedStamina) {
        // Legacy saves have no wing types, so ANGEL becomes the only unlocked and selected type.
        this(legacyLevel(access), legacyStamina(access, savedStamina),
                Set.of(WingType.ANGEL), WingType.ANGEL);
    }

    private static double legacyStamina(Access access, double value) {
        if (!Double.isFinite(value) || value < 0D || value > 1_000_000D)
            throw new IllegalArgumentException("Invalid legacy stamina");
        // Disabled legacy pilots start empty and all others are capped at 100, so a saved 250
        // becomes 100.
        return access == Access.DISABLED ? 0D : Math.min(100D, value);
    }

    private static int legacyLevel(Access access) {
        if (access == null) throw new IllegalArgumentException("Invalid saved wing access");
        return switch (access) {
            case DEFAULT -> -1;
            case ENABLED -> 10;
            case DISABLED -> 0;
        };
    }

    public WingPilot(int level, double stamina, Set<WingType> unlocked,
            WingType selected) {
        // Stamina is limited only to 0..100 here. The setters and step later trim it to the
        // pilot's effective maximum.
        if (level < -1 || level > 10 || !Double.isFinite(stamina) || stamina < 0D
                || stamina > 100D || unlocked == null || unlocked.isEmpty()
                || unlocked.stream().anyMatch(Objects::isNull)
                || selected == null || !unlocked.contains(selected))
            throw new IllegalArgumentException("Invalid saved wing pilot");
        this.level = level;
        this.stamina = stamina;
        this.unlocked = EnumSet.copyOf(unlocked);
        this.selected = selected;
    }

    public Access access() {
        return level == -1 ? Access.DEFAULT : level == 0 ? Access.DISABLED : Access.ENABLED;
    }

    public int savedLevel() { return level; }

    public int level(FlightSettings settings) {
        return level == -1 ? settings.enabledByDefault() ? settings.defaultLevel() : 0 : level;
    }

    public double maximum(FlightSettings settings) { return 10D * level(settings); }

    public void level(int value, FlightSettings settings) {
        if (value < -1 || value > 10)
            throw new IllegalArgumentException("Wing level must be between 0 and 10");
        boolean wasDisabled = !allowed(settings);
        level = value;
        // If a disabled pilot becomes allowed, stamina resets to the starting amount. The result
        // is always capped at the new maximum, so dropping from level 10 to level 3 cuts 80
        // stamina to 30.
        stamina = Math.min(maximum(settings),
                wasDisabled && allowed(settings) ? settings.startingStamina() : stamina);
    }

    public boolean allowed(FlightSettings settings) { return level(settings) > 0; }

    public Set<WingType> unlocked() { return Collections.unmodifiableSet(unlocked); }

    public WingType selected() { return selected; }

    public boolean unlock(WingType type) { return unlocked.add(Objects.requireNonNull(type)); }

    public boolean select(WingType type) {
        if (!unlocked.contains(type)) return false;
        selected = type;
        return true;
    }

    public double stamina() { return stamina; }

    public void stamina(double value, FlightSettings settings) {
        if (!Double.isFinite(value))
            throw new IllegalArgumentException("Stamina must be finite");
        stamina = Math.max(0D, Math.min(maximum(settings), value));
    }

    public boolean deployed() { return deployed; }

    public boolean hoverMode() { return deployed && hoverMode; }

    public boolean toggleHoverMode() {
        if (deployed) hoverMode = !hoverMode;
        return hoverMode();
    }

    public boolean boosting(boolean airborne) {
        return deployed && forward && sprint && airborne;
    }

    public int rollRemaining(long tick) { return (int) Math.max(0L, rollEnd - tick); }

    public boolean forward() { return forward; }

    public Toggle toggle(long tick, FlightSettings settings,
            boolean inputForward, boolean inputSprint) {
        if (deployed) {
            if (tick < nextToggle) return Toggle.COOLDOWN;
            close(tick, settings);
            return Toggle.CLOSED;
        }
        if (!allowed(settings)) return Toggle.DENIED;
        if (tick < nextToggle) return Toggle.COOLDOWN;
        // The 0.01 floor stops a pilot at zero stamina from taking off even when the configured
        // minimum is 0.
        if (stamina < Math.max(0.01D, settings.minimumTakeoffStamina())) return Toggle.EMPTY;
        deployed = true;
        forward = inputForward;
        sprint = inputSprint;
        nextToggle = tick + settings.flyCooldownTicks();
        lastUse = tick;
        return Toggle.OPENED;
    }

    public Roll input(long tick, boolean inputForward, boolean inputSprint,
            boolean airborne, FlightSettings settings) {
        // A roll needs a fresh sprint press: sprint held now but not at the previous input.
        // Holding sprint therefore gives at most one roll per press.
        boolean sprinting = inputSprint && !sprint;
        forward = inputForward;
        sprint = inputSprint;
        if (!deployed || !sprinting || !inputForward || !airborne) return Roll.NONE;
        // Rolls are blocked both during the cooldown and while a roll is still running.
        if (tick < nextRoll || tick < rollEnd) return Roll.COOLDOWN;
        // The small tolerance lets through stamina that sits a rounding error below the cost, and
        // the result is clamped at 0.
        if (stamina + 1.0E-7D < settings.rollCost()) return Roll.EMPTY;
        stamina = Math.max(0D, stamina - settings.rollCost());
        nextRoll = tick + settings.rollCooldownTicks();
        rollEnd = tick + settings.rollDurationTicks();
        lastUse = tick;
        return Roll.STARTED;
    }

    /** Returns true only when this tick closed the wings. */
    public boolean step(long tick, boolean grounded, FlightSettings settings) {
        stamina = Math.min(stamina, maximum(settings));
        if (deployed) {
            if (!allowed(settings)) {
                close(tick, settings);
                return true;
            }
            lastUse = tick;
            if (!grounded)
                stamina = Math.max(0D, stamina - settings.drainPerSecond()
                        * (boosting(true) ? settings.sprintDrainMultiplier() : 1D) / 20D);
            // Near-zero stamina counts as empty, so floating-point leftovers cannot keep the wings
            // open.
            if (stamina <= 1.0E-7D) {
                stamina = 0D;
                close(tick, settings);
                return true;
            }
        } else if (allowed(settings) && grounded
                && tick - lastUse >= settings.regenDelayTicks()) {
            stamina = Math.min(maximum(settings), stamina + settings.regenPerSecond() / 20D);
        }
        return false;
    }

    /**
     * Cooldown and lastUse move only if the wings were deployed, but the input flags, hover mode
     * and roll end are always cleared.
     */
    public void close(long tick, FlightSettings settings) {
        if (deployed) {
            lastUse = tick;
            // max keeps any longer cooldown that toggle already set.
            nextToggle = Math.max(nextToggle, tick + settings.flyCooldownTicks());
        }
        deployed = false;
        forward = false;
        sprint = false;
        hoverMode = false;
        rollEnd = 0L;
    }
}
