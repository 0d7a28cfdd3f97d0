/*
 * Plays the server flight rules end to end: toggling through keys, stamina drain and regeneration,
 * fall protection, session cleanup on logout, respawn, dimension change and shutdown, state sync
 * to tracking players, and the client camera, particles and HUD. Keys and held inputs go through
 * Dev's client and reach the server as WingControlPayload actions, while other players are driven
 * by calling WingsMod.FLIGHT.control directly. Opening grants mayfly and flying and stores a lease
 * under adwings_flight_lease in persistent data, and closing removes it again. The login checks
 * show a lease found at login being used to put abilities back.
 */
package com.raldaro.adwings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldaro.adwings.client.WingViews;
import com.raldaro.adwings.client.WingsClientConfig;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** The flight jobs, played through the keys and ticks of the stand-in game. */
class FlightJobsTest {
    @Test
    void toggleOpensWithAbilitiesLeaseBoostAndSoundAndClosingRestores() {
        try (Game game = new Game()) {
            // Without access, the toggle is answered with an actionbar refusal.
            assertEquals("[actionbar] An operator has not enabled your wings.", game.line("[actionbar]", "key toggle", "tick"));
            game.run("/wings enable Dev", "key toggle", "tick");
            ServerPlayer dev = game.dev();
            // Opening grants both abilities, stores the lease and plays the ender dragon flap
            // sound.
            assertTrue(dev.getAbilities().mayfly && dev.getAbilities().flying);
            assertTrue(dev.getPersistentData().contains("adwings_flight_lease"));
            assertTrue(dev.serverLevel().sounds.get(0).startsWith("minecraft:entity.ender_dragon.flap players 0.7 1.1"));
            game.run("tick 3");
            assertTrue(dev.getY() > -59.5, "the take-off lifts Dev");
            // A toggle right after opening hits the cooldown; twenty ticks later a toggle closes
            // the wings and clears both abilities and the lease.
            assertEquals("[actionbar] Your wings are still on cooldown.", game.line("[actionbar]", "key toggle", "tick"));
            game.run("tick 20", "key toggle", "tick");
            assertFalse(dev.getAbilities().mayfly || dev.getAbilities().flying);
            assertFalse(dev.getPersistentData().contains("adwings_flight_lease"));
            // Creative mode refuses opening.
            dev.setGameMode(GameType.CREATIVE);
            assertEquals("[actionbar] You cannot spread your wings here.", game.line("[actionbar]", "tick 20", "key toggle", "tick"));
        }
    }

    @Test
    void flightInputRollsBoostsOrRunsShortOfStamina() {
        try (Game game = new Game()) {
            // Level 1 allows 10 stamina, and a sprint press with forward held leaves about 5 of it
            // after the roll's burst along the look.
            game.run("/wings level Dev 1", "key toggle", "tick 3", "hold forward sprint", "tick");
            assertEquals(5.0, game.pilot().stamina(), 0.2);
            assertTrue(game.dev().getDeltaMovement().z > 0.5 || game.dev().getZ() > 1.5, "the burst goes along the look");
            // The ability's flying speed reads 0.1 at this point.
            assertEquals(0.1F, game.dev().getAbilities().getFlyingSpeed(), 1e-6);
            game.run("hold forward", "tick", "hold forward sprint");
            // A second roll attempt later on, before stamina has recovered, is refused with an
            // actionbar message.
            assertEquals("[actionbar] Not enough stamina for a barrel roll.", game.line("[actionbar]", "tick 25", "hold forward", "tick", "hold forward sprint", "tick"));
            // Input that stops arriving counts as released after 40 ticks.
            game.run("hold");
            // A single INPUT with both flags set is sent straight to the server and never
            // repeated; stamina is refilled so that shortage cannot be what ends the boost, and
            // after 42 ticks boosting(true) is false.
            WingsMod.FLIGHT.control(game.dev(), new WingControlPayload(WingControlPayload.Action.INPUT, true, true));
            game.pilot().stamina(10, WingsConfig.rules());
            game.run("tick 42");
            assertFalse(game.pilot().boosting(true));
        }
    }

    @Test
    void hoverKeyTogglesHoverWhileOpenAndClosingEndsIt() {
        try (Game game = new Game()) {
            // The hover key does nothing while the wings are folded.
            game.run("/wings enable Dev", "key hover", "tick");
            assertFalse(game.pilot().hoverMode());
            game.run("key toggle", "tick", "key hover", "tick");
            assertTrue(game.line("[status]", "status").contains("hover=true"));
            // Closing the wings also ends hover.
            game.run("tick 20", "key toggle", "tick");
            assertTrue(game.line("[status]", "status").contains("hover=false"));
        }
    }

    @Test
    void staminaDrainsExhaustsAndRegeneratesOnTheGround() {
        try (Game game = new Game()) {
            // Two stamina drains to about 1 over twenty ticks of open wings, roughly 0.05 per
            // tick.
            game.run("/wings enable Dev", "/wings stamina set Dev 2", "key toggle", "tick 20");
            assertEquals(1.0, game.pilot().stamina(), 0.15);
            // The HUD shows whole stamina over the level's 10, and the synced value sits near 1,
            // so either 1 or 2 is accepted.
            assertTrue(game.run("hud").get(0).matches("\\[hud\\] [12]/10"), "the HUD follows the synced stamina");
            // The rest runs out within 25 ticks, ending flight with an exhaustion message.
            assertTrue(game.run("tick 25").contains("[actionbar] Your wing stamina is exhausted."));
            assertFalse(game.dev().getAbilities().flying);
            assertEquals("[hud] 0/10", game.run("tick 10", "hud").get(0), "the readout settles on the empty stamina");
            // After 50 ticks on the ground, stamina has regenerated above 0.5.
            game.run("tick 50");
            assertTrue(game.dev().onGround());
            assertTrue(game.pilot().stamina() > 0.5, "regenerates after the delay");
            // Landing with open wings closes them after 10 ticks.
            game.run("/wings stamina set Dev 10", "key toggle", "tick", "hold sneak", "tick 15");
            assertFalse(game.pilot().deployed());
        }
    }

    @Test
    void closingInTheAirProtectsTheFallUnlessFallProtectionIsOff() {
        try (Game game = new Game()) {
            // Level 3 climbs for 30 ticks with jump held and then closes in the air; with safe
            // landing on, Dev is still at full health 60 ticks later.
            game.run("/wings level Dev 3", "key toggle", "tick", "hold jump", "tick 30", "hold", "key toggle", "tick 60");
            assertEquals(20.0F, game.dev().getHealth());
            // The config is shared by all tests, so it is set back in finally.
            WingsConfig.SAFE_LANDING.set(false);
            try {
                game.run("key toggle", "tick", "hold jump", "tick 30", "hold", "key toggle", "tick 60");
                assertTrue(game.dev().getHealth() < 20.0F);
            } finally {
                WingsConfig.SAFE_LANDING.set(true);
            }
        }
    }

    @Test
    void sessionsCloseOnLogoutRespawnAndDimensionChangeAndALeftoverLeaseIsRestored() {
        try (Game game = new Game()) {
            ServerPlayer leaving = game.join("Sam");
            game.run("/wings level Sam 2");
            WingsMod.FLIGHT.control(leaving, new WingControlPayload(WingControlPayload.Action.TOGGLE, false, false));
            // Removing Sam from the player list ends the session and takes mayfly back.
            game.server().getPlayerList().remove(leaving);
            assertFalse(WingsMod.FLIGHT.pilot(leaving).deployed() || leaving.getAbilities().mayfly);
            ServerPlayer alex = game.join("Alex");
            game.run("/wings level Alex 2");
            WingsMod.FLIGHT.control(alex, new WingControlPayload(WingControlPayload.Action.TOGGLE, false, false));
            // Changing dimension closes Alex's wings and clears mayfly.
            alex.changeDimension(game.server().getLevel(net.minecraft.world.level.Level.NETHER));
            assertFalse(WingsMod.FLIGHT.pilot(alex).deployed());
            assertFalse(alex.getAbilities().mayfly);
            // The twenty ticks clear the cooldown before Alex opens again.
            game.run("tick 20");
            WingsMod.FLIGHT.control(alex, new WingControlPayload(WingControlPayload.Action.TOGGLE, false, false));
            // respawn returns a new ServerPlayer, and both the old and the new one must be left
            // without flight.
            ServerPlayer fresh = game.server().getPlayerList().respawn(alex);
            assertFalse(WingsMod.FLIGHT.pilot(fresh).deployed());
            assertFalse(alex.getAbilities().mayfly || fresh.getAbilities().mayfly || fresh.getAbilities().flying);
            // A lease left behind by a crash takes flight back at the next login.
            fresh.getAbilities().mayfly = fresh.getAbilities().flying = true;
            // The lease holds the abilities from before the grant, and login restores them over
            // the true values set just above.
            net.minecraft.nbt.CompoundTag lease = new net.minecraft.nbt.CompoundTag();
            lease.putInt("version", 1);
            lease.putBoolean("mayfly", false);
            lease.putBoolean("flying", false);
            lease.putFloat("speed", 0.05F);
            fresh.getPersistentData().put("adwings_flight_lease", lease);
            WingsMod.FLIGHT.login(fresh);
            assertFalse(fresh.getAbilities().mayfly || fresh.getAbilities().flying);
            // A malformed lease is kept and disables flight for everyone.
            lease.putFloat("speed", 7F);
            fresh.getPersistentData().put("adwings_flight_lease", lease.copy());
            WingsMod.FLIGHT.login(fresh);
            // The malformed lease stays, and afterwards even Dev's enable and toggle get the
            // operator-attention message.
            assertTrue(fresh.getPersistentData().contains("adwings_flight_lease"));
            assertEquals("[actionbar] Wing data needs operator attention; flight is disabled.",
                    game.line("[actionbar]", "/wings enable Dev", "key toggle", "tick"));
        }
    }

    @Test
    void trackersReceiveTheStateAndTheViewerAnimatesIt() {
        try (Game game = new Game()) {
            ServerPlayer alex = game.join("Alex");
            // A joining player is sent a WingStatePayload about Dev straight away.
            assertTrue(alex.connection.sent.stream().anyMatch(packet -> packet instanceof ClientboundCustomPayloadPacket custom
                    && custom.payload() instanceof WingStatePayload state && state.playerId().equals(game.dev().getUUID())));
            game.run("/wings level Alex 2");
            // Alex's toggle reaches Dev's client as state; after eight ticks Alex's view is fully
            // open and his render line uses the white texture.
            WingsMod.FLIGHT.control(alex, new WingControlPayload(WingControlPayload.Action.TOGGLE, false, false));
            game.run("tick 8");
            WingViews.View view = WingViews.get(alex.getUUID());
            assertTrue(view.state.deployed());
            assertEquals(1.0F, view.open);
            List<String> render = game.run("render");
            assertTrue(render.stream().anyMatch(line -> line.startsWith("[render] Alex") && line.contains("misc/white.png")), render.toString());
        }
    }

    @Test
    void teleportReadsTheEquippedWingsBlocksOpeningAndClosesTheWings() {
        try (Game game = new Game()) {
            game.run("/wings enable Dev", "/wings unlock Dev fairy", "/wings type fairy", "key toggle", "tick");
            // Starting the session closes the open fairy wings on the next tick and blocks
            // reopening, and stopping it allows opening again.
            assertEquals("[teleport] session started; equipped wings asked: \"fairy\"", game.line("[teleport]", "teleport start"));
            game.run("tick");
            assertFalse(game.pilot().deployed());
            assertEquals("[actionbar] You cannot spread your wings here.", game.line("[actionbar]", "tick 20", "key toggle", "tick"));
            game.run("teleport stop", "key toggle", "tick");
            assertTrue(game.pilot().deployed());
        }
    }

    @Test
    void stoppingClosesTheWingsBeforeSavingAndClearsAfter() {
        try (Game game = new Game()) {
            game.run("/wings enable Dev", "key toggle", "tick");
            ServerPlayer dev = game.dev();
            // Stopping closes the wings before saving, so neither mayfly nor the lease is left on
            // Dev, and FLIGHT's clock is back at 0.
            game.mc.stop();
            assertFalse(dev.getAbilities().mayfly);
            assertFalse(dev.getPersistentData().contains("adwings_flight_lease"));
            assertEquals(0, WingsMod.FLIGHT.clock());
        }
    }

    @Test
    void keysAreSentOnlyWithoutAScreen() {
        try (Game game = new Game()) {
            // /wings opens a screen, and while it is open the toggle key is not sent.
            game.run("/wings enable Dev", "/wings", "key toggle", "tick");
            assertFalse(game.pilot().deployed());
            // Escape closes the screen, so the same key now opens the wings.
            game.run("press escape", "key toggle", "tick");
            assertTrue(game.pilot().deployed());
        }
    }

    @Test
    void cameraTurnsToThirdPersonAndBackAndParticlesFollowTheFlight() {
        try (Game game = new Game()) {
            // Opening switches the camera to third person, and the level has counted 4 particles
            // after twelve ticks.
            game.run("/wings enable Dev", "key toggle", "tick 12");
            assertEquals(CameraType.THIRD_PERSON_BACK, game.mc.options.getCameraType());
            assertEquals(4, game.mc.level.particles);
            // With ROLL_CAMERA on, a barrel roll rolls the camera; once it is turned off, the next
            // frame's roll is 0.
            WingsClientConfig.ROLL_CAMERA.set(true);
            try {
                game.run("hold forward", "tick", "hold forward sprint", "tick 3", "hold");
                assertNotEquals(0.0F, game.mc.cameraRoll, "the camera rolls with the barrel roll");
                WingsClientConfig.ROLL_CAMERA.set(false);
                game.mc.renderFrame(1.0F);
                assertEquals(0.0F, game.mc.cameraRoll);
            } finally {
                WingsClientConfig.ROLL_CAMERA.set(false);
            }
            // The camera returns to first person only after closing finishes: it is still third
            // person four ticks after the toggle and first person five ticks later.
            game.run("tick 20", "key toggle", "tick 4");
            assertEquals(CameraType.THIRD_PERSON_BACK, game.mc.options.getCameraType(), "still closing");
            game.run("tick 5");
            assertEquals(CameraType.FIRST_PERSON, game.mc.options.getCameraType());
        }
    }

    @Test
    void hudShowsTheStaminaBarOnlyWithAccess() {
        try (Game game = new Game()) {
            // Without access, the HUD draws nothing.
            game.run("tick");
            assertEquals(List.of(), game.run("hud"));
            game.run("/wings enable Dev", "tick 20");
            List<String> hud = game.run("hud");
            // With access, the HUD draws the 10/10 readout followed by the bar's fill command.
            assertEquals("[hud] 10/10", hud.get(0));
            assertEquals("[hud] fill 319,395 329,445 #A0000000", hud.get(1));
        }
    }
}
