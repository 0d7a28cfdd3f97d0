/*
 * Defines the mod's NeoForge config spec in four sections (access, stamina, flight, sprint), each
 * setting with its default and allowed range. It also turns the current values into a
 * FlightSettings snapshot for gameplay code. Settings given in seconds become game ticks at 20 per
 * second through ticks.
 */
package com.raldaro.adwings;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class WingsConfig {
	public static final ModConfigSpec SPEC;

	public static final ModConfigSpec.BooleanValue ENABLED_BY_DEFAULT, CLOSE_ON_LANDING, ALLOW_IN_WATER, SAFE_LANDING;
	public static final ModConfigSpec.IntValue DEFAULT_LEVEL;
	public static final ModConfigSpec.DoubleValue STARTING, MAXIMUM, DRAIN, REGEN, REGEN_DELAY, SPRINT_COOLDOWN,
			SPRINT_DRAIN, SPRINT_SPEED, FLY_COOLDOWN, ROLL_COST, ROLL_DURATION, ROLL_SPEED,
			TAKEOFF_BOOST, FLIGHT_SPEED, MINIMUM_STAMINA, FALL_GRACE;

	static {
		// Every push must be matched by a pop so that later keys land in the right section. The
		// sprint section also holds the barrel-roll settings.
		ModConfigSpec.Builder b = new ModConfigSpec.Builder();
		b.comment("Authoritative on the server. Client copies do not change multiplayer gameplay.").push("access");
		ENABLED_BY_DEFAULT = b.comment("Allow wings for players with no explicit operator override.")
				.define("enabledByDefault", false);
		// defaultLevel is limited to 1-10, while /wings level also accepts 0.
		DEFAULT_LEVEL = b.comment("Wing level for new default-enabled players and the enable command. Stamina cap is always level x 10.")
				.defineInRange("defaultLevel", 1, 1, 10);
		b.pop().push("stamina");
		STARTING = b.defineInRange("startingStamina", 10D, 0D, 1_000_000D);
		MAXIMUM = b.comment("Legacy setting retained for older configurations. Ignored: each player's cap is their wing level x 10.")
				.defineInRange("maxStamina", 100D, 1D, 1_000_000D);
		DRAIN = b.defineInRange("drainPerSecond", 1D, 0D, 100_000D);
		REGEN = b.comment("Points regained per second while on the ground with wings closed. No offline regeneration.")
				.defineInRange("regenerationPerSecond", 1D, 0D, 100_000D);
		REGEN_DELAY = b.defineInRange("regenerationDelaySeconds", 2D, 0D, 300D);
		MINIMUM_STAMINA = b.defineInRange("minimumTakeoffStamina", 1D, 0D, 1_000_000D);
		b.pop().push("flight");
		FLY_COOLDOWN = b.defineInRange("flyCooldownSeconds", 1D, 0D, 60D);
		TAKEOFF_BOOST = b.comment("Initial upward velocity in blocks per tick.")
				.defineInRange("takeoffBoost", 0.60D, 0.05D, 1.5D);
		FLIGHT_SPEED = b.comment("Vanilla /fly acceleration is 0.05. Sprint uses the multiplier exactly once.")
				.defineInRange("flightSpeed", 0.05D, 0.01D, 0.25D);
		CLOSE_ON_LANDING = b.define("closeOnLanding", true);
		ALLOW_IN_WATER = b.define("allowFlightInWater", false);
		SAFE_LANDING = b.comment("Temporary protection from fall damage after wings retract. Other damage is unaffected.")
				.define("safeLanding", true);
		FALL_GRACE = b.defineInRange("safeLandingSeconds", 10D, 0D, 60D);
		b.pop().push("sprint");
		SPRINT_COOLDOWN = b.defineInRange("cooldownSeconds", 1D, 0D, 60D);
		SPRINT_DRAIN = b.defineInRange("staminaDrainMultiplier", 2D, 1D, 20D);
		SPRINT_SPEED = b.defineInRange("speedMultiplier", 2D, 1D, 4D);
		ROLL_COST = b.defineInRange("barrelRollCost", 5D, 0D, 1_000_000D);
		ROLL_DURATION = b.defineInRange("barrelRollDurationSeconds", 0.60D, 0.20D, 1.5D);
		ROLL_SPEED = b.comment("Initial forward velocity of a barrel roll, in blocks per tick.")
				.defineInRange("barrelRollBurstSpeed", 1.20D, 0.10D, 2.5D);
		b.pop();
		SPEC = b.build();
	}

	public static int ticks(double seconds) {
		// Rounds to the nearest tick: 0.6 s gives 12 ticks, 2 s gives 40, and 0.025 s (0.5 ticks)
		// rounds up to 1.
		return (int) Math.round(seconds * 20);
	}

	public static FlightSettings rules() {
		// Reads each value afresh, so every call reflects the latest saved settings. The maximum
		// slot receives a fixed 100, and MAXIMUM is not read here. The roll duration is floored at
		// one tick.
		return new FlightSettings(ENABLED_BY_DEFAULT.get(), STARTING.get(), 100D, DRAIN.get(),
				REGEN.get(), ticks(REGEN_DELAY.get()), ticks(FLY_COOLDOWN.get()), ticks(SPRINT_COOLDOWN.get()),
				ROLL_COST.get(), Math.max(1, ticks(ROLL_DURATION.get())), SPRINT_DRAIN.get(), SPRINT_SPEED.get(),
				MINIMUM_STAMINA.get(), DEFAULT_LEVEL.get());
	}

	private WingsConfig() {
	}
}
