/*
 * Drives the /wings command tree through a fresh Game world per test, then checks the chat, error,
 * suggestion and console lines each command prints and the pilot state it leaves behind. Each test
 * opens Game in try-with-resources, so the world is closed even when an assertion fails. game.run
 * feeds scripted lines such as commands, key presses and ticks, and game.line returns an output
 * line that starts with the given prefix. Lines prefixed with console are sent from the server
 * console, and pilot() exposes Dev's server-side flight record for the assertions.
 */
package com.raldaro.adwings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

/** The command jobs, typed by Dev or the console in a fresh world. */
class CommandJobsTest {
    @Test
    void startWritesConfigsAndRegistersTheModsParts() throws Exception {
        try (Game game = new Game()) {
            // Starting the game alone is enough to write server.toml under the config folder, and
            // each of the four section headers and the access comment must appear in it.
            String server = Files.readString(Game.CONFIG.resolve("ADCustom/ADCustom_Wings/server.toml"));
            for (String section : new String[] {"[access]", "[stamina]", "[flight]", "[sprint]"}) assertTrue(server.contains(section), section);
            assertTrue(server.contains("# Allow wings for players with no explicit operator override."));
            assertTrue(Files.exists(Game.CONFIG.resolve("ADCustom/ADCustom_Wings/client.toml")));
            // A non-null child named wings under the dispatcher root shows that the command tree
            // was registered at start.
            assertTrue(game.server().getCommands().getDispatcher().getRoot().getChild("wings") != null);
            // The renderer for every player skin model must carry a layer class named
            // FlightWingLayer, so wings can be drawn whichever model a player uses.
            for (PlayerSkin.Model skin : PlayerSkin.Model.values())
                assertTrue(((LivingEntityRenderer<?, ?>) game.mc.getEntityRenderDispatcher().getSkinMap().get(skin)).layers().stream()
                        .anyMatch(layer -> layer.getClass().getSimpleName().equals("FlightWingLayer")), skin.name());
            // The mod container must expose a config screen factory.
            assertTrue(Game.CONTAINER.getCustomExtension(IConfigScreenFactory.class).isPresent());
            // The wings key reaches the server as a toggle through the registered payloads.
            game.run("/wings enable Dev", "key toggle", "tick");
            assertTrue(game.pilot().deployed());
        }
    }

    @Test
    void statusOfANewPlayer() {
        try (Game game = new Game()) {
            // A player with no access reports level 0 with the angel type and an empty 0/0 stamina
            // bar.
            assertEquals("[chat] Wing level 0 | angel | Stamina 0.0/0", game.line("[chat]", "/wings status"));
        }
    }

    @Test
    void accessNeedsPermissionTwoAndDisableClosesOpenWings() {
        try (Game game = new Game()) {
            // Dev starts with operator permission, so enable succeeds, and status then shows level
            // 1 with a full 10 stamina, which is ten stamina per level.
            assertEquals("[chat] Updated wing access for 1 player(s): enable.", game.line("[chat]", "/wings enable Dev"));
            assertEquals("[chat] Wing level 1 | angel | Stamina 10.0/10", game.line("[chat]", "/wings status"));
            game.run("key toggle", "tick");
            assertTrue(game.pilot().deployed());
            // Disabling while the wings are open closes them and takes away mayfly, and status
            // drops back to level 0.
            game.run("/wings disable Dev");
            assertFalse(game.pilot().deployed());
            assertFalse(game.dev().getAbilities().mayfly);
            assertEquals("[chat] Wing level 0 | angel | Stamina 0.0/0", game.line("[chat]", "/wings status"));
            assertTrue(game.line("[chat]", "/wings default Dev").endsWith("default."));
            // op 0 lowers Dev's permission, so enable is refused with an error line and the level
            // stays 0.
            game.run("op 0");
            assertTrue(game.run("/wings enable Dev").stream().anyMatch(line -> line.startsWith("[error]")));
            assertEquals(0, game.pilot().level(WingsConfig.rules()));
        }
    }

    @Test
    void levelSetsTheCapAndRefusesElevenByItsRange() {
        try (Game game = new Game()) {
            // Level 5 reports a max stamina of 50, again ten per level.
            assertEquals("[chat] Set 1 player(s) to wing level 5 (max stamina 50).", game.line("[chat]", "/wings level Dev 5"));
            // The level argument is an integer range capped at 10, so Brigadier rejects 11 with
            // its own message before the command runs, and level 5 is kept.
            assertEquals("[error] Integer must not be more than 10, found 11", game.run("/wings level Dev 11").get(0));
            assertEquals(5, game.pilot().level(WingsConfig.rules()));
        }
    }

    @Test
    void typesListsAllFortyWithTheirLockState() {
        try (Game game = new Game()) {
            String line = game.line("[chat]", "/wings types");
            // The reply is joined with ", ", so splitting on that separator counts 40 types, with
            // angel unlocked and bird locked by default.
            assertTrue(line.startsWith("[chat] angel [unlocked], bird [locked],"));
            assertTrue(line.endsWith("precision_monarch [locked]. Select with /wings type <type>."));
            assertEquals(40, line.split(", ").length);
        }
    }

    @Test
    void equipByCommandNeedsAnUnlockedKnownType() {
        try (Game game = new Game()) {
            // A locked type gets an actionbar reason for the player and then an error for the
            // command.
            assertEquals(List.of("[actionbar] You have not unlocked bat wings.", "[error] That wing type cannot be equipped."),
                    game.run("/wings type bat"));
            assertEquals(List.of("[error] Unknown wing type: foo"), game.run("/wings type foo"));
            // Completion offers only unlocked types, so before the unlock only angel is suggested.
            assertEquals("[suggest] angel", game.line("[suggest]", "complete /wings type "));
            game.run("/wings unlock Dev bat");
            assertEquals("[suggest] angel, bat", game.line("[suggest]", "complete /wings type "));
            assertEquals(List.of("[chat] Selected bat wings."), game.run("/wings type bat"));
            assertEquals(WingType.BAT, game.pilot().selected());
        }
    }

    @Test
    void unlockOneAllOrRefuseAnUnknownIdAndReachTheClientPastTheThirtySecond() {
        try (Game game = new Game()) {
            assertEquals("[chat] Unlocked bat wings for 1 player(s).", game.line("[chat]", "/wings unlock Dev bat"));
            assertEquals("[error] Unknown wing type: nope", game.line("[error]", "/wings unlock Dev nope"));
            // Unlock completion offers all alongside the type ids, whether locked or not.
            String suggestions = game.line("[suggest]", "complete /wings unlock Dev ");
            assertTrue(suggestions.contains("all") && suggestions.contains("precision_monarch") && suggestions.contains("angel"));
            game.run("/wings unlock Dev all");
            // all unlocks every one of the 40 types.
            assertEquals(40, game.pilot().unlocked().size());
            // Ordinal 32 and up need the long mask to reach the client.
            assertTrue(com.raldaro.adwings.client.WingViews.local().state.unlocked(WingType.PRECISION_MONARCH));
            assertTrue(com.raldaro.adwings.client.WingViews.local().state.unlocked(WingType.QUARTZ_HALO));
        }
    }

    @Test
    void staminaIsCappedAtTheLevelAndReachingZeroClosesTheWings() {
        try (Game game = new Game()) {
            // A set of 500 is capped at the level-2 maximum of 20, and adding -5 then leaves 15.
            game.run("/wings level Dev 2", "/wings stamina set Dev 500");
            assertEquals(20.0, game.pilot().stamina());
            game.run("/wings stamina add Dev -5");
            assertEquals(15.0, game.pilot().stamina());
            game.run("key toggle", "tick");
            assertTrue(game.pilot().deployed());
            // Setting stamina to 0 while the wings are open closes them and ends flying at once.
            game.run("/wings stamina set Dev 0");
            assertFalse(game.pilot().deployed());
            assertFalse(game.dev().getAbilities().flying);
        }
    }

    @Test
    void consoleGetsTheUsageAndCanTargetPlayersByName() {
        try (Game game = new Game()) {
            // With no subcommand, the console receives the usage text.
            assertTrue(game.line("[console]", "console /wings").startsWith("[console] wings level <players> <0-10>"));
            // A second player joins so that name targeting can be checked from the console, and
            // the result is read from FLIGHT's record for that player.
            ServerPlayer other = game.join("Alex");
            game.run("console /wings level Alex 3");
            assertEquals(3, WingsMod.FLIGHT.pilot(other).level(WingsConfig.rules()));
        }
    }
}
