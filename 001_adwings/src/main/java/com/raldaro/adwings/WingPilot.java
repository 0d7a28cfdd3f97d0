package com.raldaro.adwings;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/** Flight state for one player. */
public final class WingPilot {
    public enum Access { DEFAULT, ENABLED, DISABLED }

    /**
     * Level -1 follows the settings default, 0 is disabled, and 1 to 10 are enabled. Maximum
     * stamina is 10 per level.
     */
    private int level; private double stamina;
    private final EnumSet<WingType> unlocked; private WingType selected;
    private boolean deployed; private boolean forward; private boolean sprint;
    /**
     * nextToggle and nextRoll are the earliest ticks an action may repeat. rollEnd is the tick a
     * roll finishes. lastUse starts the regen delay.
     */
    private long nextToggle; private long nextRoll; private long rollEnd; private long lastUse;

    public enum Toggle { OPENED, CLOSED, DENIED, COOLDOWN, EMPTY }
    public enum Roll { NONE, STARTED, COOLDOWN, EMPTY }

    /** Builds a pilot from the legacy access-based save format, with only the angel wing unlocked. */
    public WingPilot(Access access, double savedStamina) {
        this(legacyLevel(access), legacyStamina(access, savedStamina),
                Set.of(WingType.ANGEL), WingType.ANGEL);
    }

    private static double legacyStamina(Access access, double savedStamina) {
        if (!Double.isFinite(savedStamina) || savedStamina < 0D || savedStamina > 1_000_000D)
            throw new IllegalArgumentException("Invalid legacy stamina");
        // Disabled access empties the pool; otherwise stamina is capped at 100.
        return access == Access.DISABLED ? 0D : Math.min(100D, savedStamina);
    }

    private static int legacyLevel(Access access) {
        if (access == null) throw new IllegalArgumentException("Invalid saved wing access");
        return switch (access) { case DEFAULT -> -1; case ENABLED -> 10; case DISABLED -> 0; };
    }

    public WingPilot(int level, double stamina, Set<WingType> unlocked, WingType selected) {
        // Stamina may be up to 100 even if the level's cap is lower; step trims it on the next
        // tick.
        if (level < -1 || level > 10 || !Double.isFinite(stamina) || stamina < 0D
                || stamina > 100D || unlocked == null || unlocked.isEmpty()
                || unlocked.stream().anyMatch(java.util.Objects::isNull) || selected == null
                || !unlocked.contains(selected))
            throw new IllegalArgumentException("Invalid saved wing pilot");
        this.level = level; this.stamina = stamina;
        // EnumSet.copyOf throws on an empty plain collection, which the non-empty check above
        // rules out. The copy keeps later unlocks off the caller's set.
        this.unlocked = EnumSet.copyOf(unlocked); this.selected = selected;
    }

    public Access access() {
        return level == -1 ? Access.DEFAULT : level == 0 ? Access.DISABLED : Access.ENABLED;
    }
    public int savedLevel() { return level; }
    public int level(FlightSettings settings) {
        // Level -1 with the default enabled and a default level of 3 yields 3, giving a maximum of
        // 30.
        return level == -1 ? (settings.enabledByDefault() ? settings.defaultLevel() : 0) : level;
    }
    public double maximum(FlightSettings settings) { return 10D * level(settings); }
    public void level(int newLevel, FlightSettings settings) {
        // -1 is accepted and returns the pilot to the settings default.
        if (newLevel < -1 || newLevel > 10) throw new IllegalArgumentException("Wing level must be between 0 and 10");
        // Must be read before the level changes, so a pilot regaining wings can be detected.
        boolean wasEmpty = !allowed(settings);
        level = newLevel;
        // Stamina never exceeds the new cap. A player who regains wings receives
        // only the starting reserve instead of a recharge to their new cap.
        stamina = Math.min(maximum(settings), wasEmpty && allowed(settings) ? settings.startingStamina() : stamina);
    }
    public boolean allowed(FlightSettings settings) { return level(settings) > 0; }
    public Set<WingType> unlocked() { return Collections.unmodifiableSet(unlocked); }
    public WingType selected() { return selected; }
    /** Stores an unlock without silently equipping it. */
    public boolean unlock(WingType wingType) { return unlocked.add(java.util.Objects.requireNonNull(wingType)); }
    /** Equips an already unlocked wing. */
    public boolean select(WingType wingType) {
        if (!unlocked.contains(wingType)) return false;
        selected = wingType;
        return true;
    }
    public double stamina() { return stamina; }
    public void stamina(double value, FlightSettings settings) {
        if (!Double.isFinite(value)) throw new IllegalArgumentException("Stamina must be finite");
        stamina = Math.max(0D, Math.min(maximum(settings), value));
    }
    public boolean deployed() { return deployed; }
    public boolean boosting(boolean gliding) { return deployed && forward && sprint && gliding; }
    public int rollRemaining(long tick) { return (int) Math.max(0, rollEnd - tick); }
    public boolean forward() { return forward; }

    /** Opens or closes the wings, honouring the cooldown, access and takeoff stamina. */
    public Toggle toggle(long tick, FlightSettings settings, boolean holdingForward, boolean holdingSprint) {
        // Closing obeys the same cooldown as opening but ignores access and stamina.
        if (deployed) { if (tick < nextToggle) return Toggle.COOLDOWN; close(tick, settings); return Toggle.CLOSED; }
        if (!allowed(settings)) return Toggle.DENIED;
        if (tick < nextToggle) return Toggle.COOLDOWN;
        // Takeoff needs at least 0.01 stamina even when the setting is 0.
        if (stamina < Math.max(0.01D, settings.minimumTakeoffStamina())) return Toggle.EMPTY;
        deployed = true; forward = holdingForward; sprint = holdingSprint;
        nextToggle = tick + settings.flyCooldownTicks(); lastUse = tick; return Toggle.OPENED;
    }

    /** Starts a roll only on a fresh sprint press while flying forward in the air. */
    public Roll input(long tick, boolean holdingForward, boolean holdingSprint, boolean airborne, FlightSettings settings) {
        // A fresh press is detected against the previous sprint state, so this must run before the
        // line below overwrites it.
        boolean newDown = holdingSprint && !sprint;
        forward = holdingForward; sprint = holdingSprint;
        if (!deployed || !newDown || !holdingForward || !airborne) return Roll.NONE;
        // A roll in progress also blocks a new one, whatever the cooldown.
        if (tick < nextRoll || tick < rollEnd) return Roll.COOLDOWN;
        // The tolerance lets a pool worn down by float drift still pay an exact roll cost.
        if (stamina + 1.0E-7D < settings.rollCost()) return Roll.EMPTY;
        stamina = Math.max(0D, stamina - settings.rollCost());
        nextRoll = tick + settings.rollCooldownTicks(); rollEnd = tick + settings.rollDurationTicks();
        lastUse = tick; return Roll.STARTED;
    }

    /**
     * Runs once per tick at 20 ticks a second and returns true only when the wings were forced
     * closed. A drain of 5 per second with a multiplier of 2 costs 0.5 per tick.
     */
    public boolean step(long tick, boolean grounded, FlightSettings settings) {
        // Trims stamina first in case the settings lowered the cap.
        stamina = Math.min(stamina, maximum(settings));
        if (deployed) {
            if (!allowed(settings)) { close(tick, settings); return true; }
            // Refreshed every flying tick, so the regen delay counts from closing.
            lastUse = tick;
            if (!grounded) {
                double multiplier = boosting(true) ? settings.sprintDrainMultiplier() : 1.0D;
                stamina = Math.max(0D, stamina - settings.drainPerSecond() * multiplier / 20D);
            }
            // A grounded flyer does not drain but is still closed once the pool is empty.
            if (stamina <= 1.0E-7D) { stamina = 0D; close(tick, settings); return true; }
        } else if (allowed(settings) && grounded && tick - lastUse >= settings.regenDelayTicks()) {
            stamina = Math.min(maximum(settings), stamina + settings.regenPerSecond() / 20D);
        }
        return false;
    }

    public void close(long tick, FlightSettings settings) {
        // The cooldown is only ever extended, never shortened. lastUse moves only when wings were
        // really open.
        if (deployed) { lastUse = tick; nextToggle = Math.max(nextToggle, tick + settings.flyCooldownTicks()); }
        // Clearing rollEnd ends any roll at once. nextRoll is kept, so the roll cooldown still
        // applies.
        deployed = false; forward = false; sprint = false; rollEnd = 0;
    }
}
