/*
 * Exercises PilotBook and WingPilot directly under FlightSettings.defaults(), without starting a
 * game. The first number passed to toggle, input, step and close is the current tick, and
 * cooldowns, rolls and regeneration are measured against it. The numbers below show that the
 * stamina cap is ten per level: levels 2, 3 and 10 cap at 20, 30 and 100. Restore refuses a whole
 * snapshot when any one record breaks a rule.
 */
package com.raldaro.adwings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The rules of PilotBook and WingPilot that the command, data and flight jobs rest on. */
class PilotRulesTest {
    private static final FlightSettings RULES = FlightSettings.defaults();
    private static final UUID ID = UUID.randomUUID();

    /**
     * A version-2 record with stamina 5 and no legacy access value.
     */
    private static PilotBook.SavedPilot saved(UUID id, Integer level, List<String> unlocked, String selected) {
        return new PilotBook.SavedPilot(id, null, 5, level, unlocked, selected);
    }

    @Test
    void restoreRoundTripsAndRefusesBadSnapshots() {
        // Version 2 with one pilot at level 3 who has angel and bat unlocked and bat selected.
        PilotBook book = PilotBook.restore(new PilotBook.Snapshot(2, List.of(saved(ID, 3, List.of("angel", "bat"), "bat"))));
        // A snapshot restored and taken again must be equal, so saving after loading changes
        // nothing.
        assertEquals(book.snapshot(), PilotBook.restore(book.snapshot()).snapshot());
        assertEquals(WingType.BAT, book.get(ID, RULES).selected());
        // In order: unknown version 3, the same id twice, a null level, a repeated unlock, a
        // selection that is not unlocked, an unknown wing name, and a version-1 record with NaN
        // stamina; the snapshot text labels whichever case fails.
        for (PilotBook.Snapshot bad : List.of(
                new PilotBook.Snapshot(3, List.of()),
                new PilotBook.Snapshot(2, List.of(saved(ID, 1, List.of("angel"), "angel"), saved(ID, 1, List.of("angel"), "angel"))),
                new PilotBook.Snapshot(2, List.of(saved(ID, null, List.of("angel"), "angel"))),
                new PilotBook.Snapshot(2, List.of(saved(ID, 1, List.of("angel", "angel"), "angel"))),
                new PilotBook.Snapshot(2, List.of(saved(ID, 1, List.of("angel"), "bat"))),
                new PilotBook.Snapshot(2, List.of(saved(ID, 1, List.of("wyvern"), "angel"))),
                new PilotBook.Snapshot(1, List.of(new PilotBook.SavedPilot(ID, WingPilot.Access.ENABLED, Double.NaN)))))
            assertThrows(IllegalArgumentException.class, () -> PilotBook.restore(bad), bad.toString());
        assertThrows(IllegalArgumentException.class, () -> PilotBook.restore(null));
    }

    @Test
    void legacyAccessMapsToLevelsAndCapsStamina() {
        // A version-1 record with DISABLED access and 40 stamina.
        PilotBook book = PilotBook.restore(new PilotBook.Snapshot(1, List.of(
                new PilotBook.SavedPilot(ID, WingPilot.Access.DISABLED, 40))));
        WingPilot pilot = book.get(ID, RULES);
        // DISABLED maps to level 0, which caps stamina at 0 and leaves only angel unlocked.
        assertEquals(0, pilot.level(RULES));
        assertEquals(0.0, pilot.stamina());
        assertEquals(Set.of(WingType.ANGEL), pilot.unlocked());
        // DEFAULT access has no level of its own and saves as -1.
        assertEquals(-1, new WingPilot(WingPilot.Access.DEFAULT, 500).savedLevel());
        // ENABLED maps to level 10, so 500 is capped at 100.
        assertEquals(100.0, new WingPilot(WingPilot.Access.ENABLED, 500).stamina());
    }

    @Test
    void newPilotsFollowTheDefaultPolicy() {
        // With these settings a new pilot starts at level 2 with 20 stamina; under the defaults
        // stamina stays 0.
        FlightSettings open = new FlightSettings(true, 25, 100, 1, 1, 40, 20, 20, 5, 12, 2, 2, 1, 2);
        assertEquals(20.0, new PilotBook().get(ID, open).stamina());
        assertEquals(0.0, new PilotBook().get(ID, RULES).stamina());
        assertEquals(2, new PilotBook().get(ID, open).level(open));
    }

    @Test
    void levelChangesGrantStartingStaminaOnlyWhenAccessBeginsAndCapIt() {
        WingPilot pilot = new PilotBook().get(ID, RULES);
        // Access begins here: level 3 from 0 grants 10 starting stamina.
        pilot.level(3, RULES);
        assertEquals(10.0, pilot.stamina());
        // 25 is set; dropping to level 2 then caps it at 20.
        pilot.stamina(25, RULES);
        pilot.level(2, RULES);
        assertEquals(20.0, pilot.stamina());
        // Raising the level again gives no fresh grant, because access had already begun.
        pilot.level(5, RULES);
        assertEquals(20.0, pilot.stamina());
        // Levels run from 0 to 10, so 11 is refused.
        assertThrows(IllegalArgumentException.class, () -> pilot.level(11, RULES));
        // Negative stamina is clamped to 0, while infinity is refused outright.
        pilot.stamina(-4, RULES);
        assertEquals(0.0, pilot.stamina());
        assertThrows(IllegalArgumentException.class, () -> pilot.stamina(Double.POSITIVE_INFINITY, RULES));
    }

    @Test
    void toggleAnswersDeniedEmptyCooldownAndOpensAndCloses() {
        WingPilot pilot = new PilotBook().get(ID, RULES);
        // Level 0 cannot open wings.
        assertEquals(WingPilot.Toggle.DENIED, pilot.toggle(0, RULES, false, false));
        pilot.level(1, RULES);
        // With 0.5 stamina the open is refused as EMPTY.
        pilot.stamina(0.5, RULES);
        assertEquals(WingPilot.Toggle.EMPTY, pilot.toggle(0, RULES, false, false));
        pilot.stamina(10, RULES);
        // Opened at tick 0; an attempt at tick 5 hits the cooldown, tick 20 closes, and tick 30,
        // ten ticks after that close, hits the cooldown again.
        assertEquals(WingPilot.Toggle.OPENED, pilot.toggle(0, RULES, true, false));
        assertEquals(WingPilot.Toggle.COOLDOWN, pilot.toggle(5, RULES, false, false));
        assertEquals(WingPilot.Toggle.CLOSED, pilot.toggle(20, RULES, false, false));
        assertEquals(WingPilot.Toggle.COOLDOWN, pilot.toggle(30, RULES, false, false));
    }

    @Test
    void inputRollsOnAFreshSprintInTheAirAndPaysForIt() {
        // A pilot at level 1 with 10 stamina and angel unlocked and selected.
        WingPilot pilot = new WingPilot(1, 10, Set.of(WingType.ANGEL), WingType.ANGEL);
        pilot.toggle(0, RULES, false, false);
        // At tick 1 the pilot is not in the air, so no roll. At tick 2 the sprint key is still
        // held from before, so again no roll. The key is released at tick 3, and the fresh press
        // at tick 4 starts the roll.
        assertEquals(WingPilot.Roll.NONE, pilot.input(1, true, true, false, RULES));
        assertEquals(WingPilot.Roll.NONE, pilot.input(2, true, true, true, RULES));
        pilot.input(3, true, false, true, RULES);
        assertEquals(WingPilot.Roll.STARTED, pilot.input(4, true, true, true, RULES));
        // A roll costs 5, leaving 5 of 10.
        assertEquals(5.0, pilot.stamina(), 1e-9);
        assertTrue(pilot.boosting(true));
        // The roll has 12 ticks left on the tick it started.
        assertEquals(12, pilot.rollRemaining(4));
        pilot.input(5, true, false, true, RULES);
        // A fresh press at tick 6 is still inside the roll's cooldown.
        assertEquals(WingPilot.Roll.COOLDOWN, pilot.input(6, true, true, true, RULES));
        pilot.input(30, true, false, true, RULES);
        // At tick 31 the cooldown is over, but 4.9 is below the roll's cost of 5, so it answers
        // EMPTY.
        pilot.stamina(4.9, RULES);
        assertEquals(WingPilot.Roll.EMPTY, pilot.input(31, true, true, true, RULES));
    }

    @Test
    void stepDrainsInTheAirRegeneratesAfterTheDelayAndClosesWhenEmpty() {
        WingPilot pilot = new WingPilot(1, 10, Set.of(WingType.ANGEL), WingType.ANGEL);
        pilot.toggle(0, RULES, true, true);
        pilot.input(0, true, true, true, RULES);
        // One airborne step drains 0.1 (10 to 9.9), and an immediate ground step does not
        // regenerate yet.
        assertFalse(pilot.step(1, false, RULES));
        assertEquals(9.9, pilot.stamina(), 1e-9);
        assertFalse(pilot.step(2, true, RULES));
        assertEquals(9.9, pilot.stamina(), 1e-9);
        // 0.05 is less than one step's drain, so the next airborne step empties the pilot and step
        // returns true for the forced close.
        pilot.stamina(0.05, RULES);
        assertTrue(pilot.step(3, false, RULES));
        assertFalse(pilot.deployed());
        // Tick 42 still gives nothing, but tick 43, 40 ticks after the last drain at tick 3,
        // regenerates 0.05.
        assertFalse(pilot.step(42, true, RULES));
        assertEquals(0.0, pilot.stamina());
        pilot.step(43, true, RULES);
        assertEquals(0.05, pilot.stamina(), 1e-9);
    }

    @Test
    void hoverOnlyTogglesWhileOpenAndEndsOnClose() {
        WingPilot pilot = new WingPilot(1, 10, Set.of(WingType.ANGEL), WingType.ANGEL);
        // Hover cannot be switched on while the wings are closed.
        assertFalse(pilot.toggleHoverMode());
        pilot.toggle(0, RULES, false, false);
        assertTrue(pilot.toggleHoverMode());
        // Closing the wings also ends hover mode.
        pilot.close(1, RULES);
        assertFalse(pilot.hoverMode());
    }
}
