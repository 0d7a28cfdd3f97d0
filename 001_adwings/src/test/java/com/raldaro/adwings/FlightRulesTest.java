/*
 * Checks the rules that decide whether wings may open, what closing gives back, how long fall
 * grace lasts, how the local player travels with open wings, and the maths in FlightMotion,
 * FlightAttitude and FlightVector. The game-based tests change one condition or config value at a
 * time and restore config in finally blocks, so later tests see the defaults. The last test needs
 * no game and calls the maths classes directly with chosen numbers.
 */
package com.raldaro.adwings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldaro.adwings.client.FlightNavigation;
import com.raldaro.adwings.client.WingViews;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The grant, lease and grace rules of WingsService, wing travel and the flight attitude maths. */
class FlightRulesTest {
    @Test
    void wingsDoNotOpenInWaterRidingSleepingOrGliding() {
        try (Game game = new Game()) {
            ServerPlayer dev = game.dev();
            game.run("/wings enable Dev");
            // Blockers and clearers pair up by index: water, riding, sleeping and elytra gliding
            // each refuse the toggle, and the matching clearer undoes it before the next case.
            Runnable[] blockers = {
                () -> dev.level().setWater(dev.blockPosition(), true),
                () -> dev.startRiding(game.join("Horse")),
                () -> dev.startSleeping(BlockPos.containing(0, -60, 0)),
                () -> dev.startFallFlying(),
            };
            Runnable[] clearers = {
                () -> dev.level().setWater(dev.blockPosition(), false), dev::stopRiding, dev::stopSleeping, dev::stopFallFlying,
            };
            for (int i = 0; i < blockers.length; i++) {
                blockers[i].run();
                assertEquals("[actionbar] You cannot spread your wings here.", game.line("[actionbar]", "key toggle", "tick"), "blocker " + i);
                clearers[i].run();
            }
            // ALLOW_IN_WATER lifts only the water rule, so opening in water then succeeds.
            WingsConfig.ALLOW_IN_WATER.set(true);
            try {
                dev.level().setWater(dev.blockPosition(), true);
                game.run("key toggle", "tick");
                assertTrue(game.pilot().deployed());
            } finally {
                WingsConfig.ALLOW_IN_WATER.set(false);
            }
        }
    }

    @Test
    void releaseRestoresOnlyWhatTheWingsChanged() {
        try (Game game = new Game()) {
            ServerPlayer dev = game.dev();
            game.run("/wings enable Dev", "key toggle", "tick");
            // A speed changed after the grant is treated as someone else's, so disabling keeps 0.2
            // rather than restoring it.
            dev.getAbilities().setFlyingSpeed(0.2F);
            game.run("/wings disable Dev");
            assertEquals(0.2F, dev.getAbilities().getFlyingSpeed(), "a speed set by someone else stays");
            // After reopening past the cooldown, switching to creative closes the wings on the
            // next tick but leaves creative's own mayfly.
            game.run("/wings enable Dev", "tick 25", "key toggle", "tick");
            dev.setGameMode(GameType.CREATIVE);
            game.run("tick");
            assertTrue(dev.getAbilities().mayfly, "creative keeps its flight when the grant closes");
            assertFalse(game.pilot().deployed());
        }
    }

    @Test
    void graceEndsAtItsDeadlineOrOnLanding() {
        try (Game game = new Game()) {
            ServerPlayer dev = game.dev();
            // FALL_GRACE of 0.5 seconds is ten ticks at 20 ticks per second, so protection has
            // ended eleven ticks after closing and the fall hurts.
            WingsConfig.FALL_GRACE.set(0.5);
            try {
                game.run("/wings level Dev 3", "key toggle", "tick", "hold jump", "tick 30", "hold", "key toggle", "tick");
                assertTrue(WingsMod.FLIGHT.protectsFall(dev));
                game.run("tick 11");
                assertFalse(WingsMod.FLIGHT.protectsFall(dev), "ten ticks of grace are over");
                game.run("tick 60");
                assertTrue(dev.getHealth() < 20.0F);
            } finally {
                WingsConfig.FALL_GRACE.set(10.0);
            }
        }
    }

    @Test
    void wingTravelSteersAlongTheLookAndHoverHoldsAltitude() {
        try (Game game = new Game()) {
            var local = game.mc.player;
            // travel returns false when it leaves the movement to vanilla.
            assertFalse(FlightNavigation.travel(local, new Vec3(0, 0, 1)), "no wings, vanilla travel");
            game.run("/wings enable Dev", "key toggle", "tick 10");
            assertEquals(0.05F, WingViews.local().state.flightSpeed());
            // Looking straight up with forward input and no momentum gives a y velocity of the
            // 0.05 flight speed times 0.91.
            local.setXRot(-90F);
            local.setDeltaMovement(Vec3.ZERO);
            double y = local.getY();
            assertTrue(FlightNavigation.travel(local, new Vec3(0, 0, 1)));
            assertEquals(0.05 * 0.91, local.getDeltaMovement().y, 1e-9, "looking up climbs");
            assertTrue(local.getY() > y);
            // In hover mode pitch is ignored: y stays put and the upward momentum is dropped,
            // while forward input still moves along z.
            game.run("key hover", "tick");
            local.setDeltaMovement(0, 0.3, 0);
            y = local.getY();
            FlightNavigation.travel(local, new Vec3(0, 0, 1));
            assertEquals(y, local.getY(), 1e-9, "hover ignores pitch and drops vertical momentum");
            assertTrue(local.getDeltaMovement().z > 0);
            local.setDeltaMovement(0, 1, 0);
            game.run("key hover", "tick");
            local.setDeltaMovement(0, 1, 0);
            FlightNavigation.travel(local, Vec3.ZERO);
            // With hover off and no input, a vertical speed of 1 drops to 0.6.
            assertEquals(0.6, local.getDeltaMovement().y, 1e-9, "idle vertical drag");
            // travel acts only for the client's own player, so the server player is refused.
            assertFalse(FlightNavigation.travel(game.server().getPlayerList().getPlayers().get(0), Vec3.ZERO), "only the local player");
        }
    }

    @Test
    void motionEasesTowardTheInputAndTheRollAlignsThenSpins() {
        FlightMotion motion = new FlightMotion();
        // After one step with full input, forward at 1 reads 0.22, with bank and tilt at -24 and
        // -65 times that, while forward at 0 still reads 0.
        motion.step(true, 1F, -1F, true);
        assertEquals(0.22F, motion.forward(1), 1e-6);
        assertEquals(-24 * 0.22F, motion.bank(1), 1e-5);
        assertEquals(-65 * 0.22F, motion.tilt(1), 1e-4);
        assertEquals(0F, motion.forward(0));
        // With false as the first argument the input counts as none, so forward eases back down.
        motion.step(false, 1F, 1F, true);
        assertTrue(motion.forward(1) < 0.22F, "folded wings read as no input");
        // rollFold is 0 at the start of a roll and 1 halfway through.
        assertEquals(0F, FlightMotion.rollFold(0));
        assertEquals(1F, FlightMotion.rollFold(0.5F), 1e-6);
        assertEquals(0.5F, FlightAttitude.alignment(0.09F), 1e-6);
        assertEquals(180F, FlightAttitude.spin(0.5F), 1e-3);
        // With the same first three arguments, a last argument of 0.5 gives -100 and 0 gives -40.
        assertEquals(-90F - 10F, FlightAttitude.pitch(-30F, 1F, 10F, 0.5F), 1e-4);
        assertEquals(-40F, FlightAttitude.pitch(-30F, 1F, 10F, 0F), 1e-4);
        assertEquals(0F, FlightAttitude.bank(20F, 0.5F), 1e-6);
        assertEquals(0F, FlightVector.axis(Float.NaN));
        // Equal input on two axes is normalised, so each component is the square root of 0.5,
        // about 0.707.
        FlightVector.Direction diagonal = FlightVector.input(0F, 0F, 1, 1, 0);
        assertEquals(Math.sqrt(0.5), diagonal.z(), 1e-9);
    }
}
