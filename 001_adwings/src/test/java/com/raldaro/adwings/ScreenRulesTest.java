/*
 * Checks the rules beneath the screen jobs, calling the code directly where it can. It covers
 * ConfigSettings.apply checking a whole batch before setting anything, ConfigField parsing, and
 * the operator level WingsConfigService requires. It also covers how the config screen matches
 * replies to its pending request id and times out, and the menu's tab counts, age-filter cycle and
 * scroll bounds. Game-based tests change shared state such as the reply receiver, so they restore
 * it in finally.
 */
package com.raldaro.adwings;

import static com.raldaro.adwings.ScreenJobsTest.scroll;
import static com.raldaro.adwings.ScreenJobsTest.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldaro.adwings.client.WingsConfigScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

/** The rules the screen jobs rest on: checked settings, field parsing, permissions, request ids and the menu's bounds. */
class ScreenRulesTest {
    private static final WingConfigRequestPayload.Action OPEN_SERVER = WingConfigRequestPayload.Action.OPEN_SERVER;
    private static final WingConfigRequestPayload.Action SAVE_SERVER = WingConfigRequestPayload.Action.SAVE_SERVER;
    /** The mod, started as the example starts it, with its config files loaded. */
    private static final ModContainer MOD = Game.CONTAINER;

    private static String refusal(ConfigSettings settings, Map<String, String> changes, Map<String, String> expected) {
        // Returns the refusal's message so tests compare the exact text the player would see.
        return assertThrows(IllegalArgumentException.class, () -> settings.apply(changes, expected)).getMessage();
    }

    @Test
    void applyChecksEveryChangeBeforeSettingAny() {
        ConfigSettings server = ConfigSettings.server();
        // Taken before the refused calls, so the check at the end can prove none of them set
        // anything.
        Map<String, String> before = server.snapshot();
        // The first change is valid and the second out of range; the whole batch is refused with
        // the second's message.
        assertEquals("Flight drain / second must be a number between 0 and 100000.", refusal(server,
                Map.of("access.defaultLevel", "4", "stamina.drainPerSecond", "-1"), Map.of("access.defaultLevel", "1", "stamina.drainPerSecond", "1.0")));
        // The expected values differ from the current ones, meaning the client's copy is stale.
        assertEquals("Settings changed since you opened them. Reload before saving.",
                refusal(server, Map.of("access.defaultLevel", "4", "flight.takeoffBoost", "0.7"), Map.of("access.defaultLevel", "2", "flight.takeoffBoost", "0.6")));
        // A key that names no setting.
        assertEquals("Unknown setting.", refusal(server, Map.of("access.wings", "4"), Map.of("access.wings", "1")));
        // A change without its expected old value, and an empty batch, are both malformed.
        assertEquals("Invalid settings request.", refusal(server, Map.of("access.defaultLevel", "4"), Map.of()));
        assertEquals("Invalid settings request.", refusal(server, Map.of(), Map.of()));
        assertEquals(before, server.snapshot());
        // The spec's own check: a Long value refuses the Double its decimal field parses to.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // A Long value, which the field for this setting parses to a Double.
        ModConfigSpec.ConfigValue<Long> big = builder.define("big", 1L);
        ConfigSettings odd = new ConfigSettings(builder.build(), List.of(ConfigSettings.setting("Big", "", big)));
        assertEquals("Invalid value for Big.", refusal(odd, Map.of("big", "0.5"), Map.of("big", "1")));
    }

    @Test
    void fieldsParseTrimmedTextWithinTheirBoundsAndSayWhatTheyTake() {
        ConfigField level = new ConfigField("access.defaultLevel", "Default wing level", "", ConfigField.Kind.INTEGER, 1, 10);
        // Surrounding spaces are trimmed.
        assertEquals(4, level.parse(" 4 "));
        // Besides values out of the 1 to 10 range, fractions, words and null, 64 spaces before a 4
        // are refused although the trimmed text would parse, so length is checked before trimming.
        for (String bad : Arrays.asList("0", "11", "4.5", "four", null, " ".repeat(64) + "4"))
            assertEquals("Default wing level must be a whole number between 1 and 10.",
                    assertThrows(IllegalArgumentException.class, () -> level.parse(bad)).getMessage());
        ConfigField speed = new ConfigField("flight.flightSpeed", "Flight speed", "", ConfigField.Kind.DECIMAL, 0.01, 0.25);
        // The upper bound itself is accepted.
        assertEquals(0.25, speed.parse("0.25"));
        // NaN, Infinity, values above the bound and empty text are all refused.
        for (String bad : List.of("NaN", "Infinity", "0.3", ""))
            assertEquals("Flight speed must be a number between 0.01 and 0.25.", assertThrows(IllegalArgumentException.class, () -> speed.parse(bad)).getMessage());
        ConfigField water = new ConfigField("flight.allowFlightInWater", "Allow flight in water", "", ConfigField.Kind.BOOLEAN, 0, 1);
        // Only the text true or false is accepted; On, yes and 1 are refused with the same
        // message.
        assertEquals(true, water.parse("true"));
        for (String bad : List.of("On", "yes", "1"))
            assertEquals("Allow flight in water must be On or Off.", assertThrows(IllegalArgumentException.class, () -> water.parse(bad)).getMessage());
    }

    @Test
    void serverActionsNeedLevelTwoAndRefusedSavesAnswerWithTheirReason() {
        try (Game game = new Game()) {
            ServerPlayer alex = game.join("Alex");
            // Operator level 1 is below the 2 that server actions need.
            game.server().setOperator(alex.getGameProfile(), 1);
            // respond builds the reply directly, without sending it.
            WingConfigPayload denied = WingsConfigService.respond(alex, new WingConfigRequestPayload(OPEN_SERVER, 3, Map.of(), Map.of()));
            assertEquals(List.of(WingConfigPayload.Result.DENIED, 3, false, "Only operators can open or change server settings."),
                    List.of(denied.result(), denied.requestId(), denied.operator(), denied.message()));
            // A denied reply carries no values.
            assertTrue(denied.values().isEmpty());
            game.server().setOperator(alex.getGameProfile(), 2);
            // At level 2, opening returns all 20 values.
            assertEquals(20, WingsConfigService.respond(alex, new WingConfigRequestPayload(OPEN_SERVER, 4, Map.of(), Map.of())).values().size());
            WingConfigPayload refused = WingsConfigService.respond(alex, new WingConfigRequestPayload(SAVE_SERVER, 5,
                    Map.of("flight.flightSpeed", "9"), Map.of("flight.flightSpeed", "0.05")));
            // An operator's invalid save answers ERROR with the field's message, keeps operator
            // true, and leaves flight speed at 0.05.
            assertEquals(List.of(WingConfigPayload.Scope.SERVER, WingConfigPayload.Result.ERROR, 5, true, "Flight speed must be a number between 0.01 and 0.25."),
                    List.of(refused.scope(), refused.result(), refused.requestId(), refused.operator(), refused.message()));
            assertEquals(0.05, WingsConfig.FLIGHT_SPEED.get());
        }
    }

    @Test
    void repliesCountOnlyForThePendingRequestAndAnUnansweredOneTimesOut() {
        List<WingConfigPayload> held = new ArrayList<>();
        try (Game game = new Game()) {
            // The reply to the screen's first question (is Dev an operator?) never arrives.
            WingsNetwork.configReceiver = held::add;
            game.run("modconfig");
            // While waiting, the screen's controls are disabled.
            shows(game, "text Waiting for server...", "#2 On inactive", "#12 Reload inactive");
            // Still waiting after 200 ticks; the next tick gives up and enables the controls
            // again.
            game.run("tick 200");
            shows(game, "text Waiting for server...");
            game.run("tick");
            shows(game, "text No server response. Close and reopen to retry.", "#2 On active");
            // Arriving late, it no longer counts: the server tab stays away.
            WingsNetwork.configReceiver = WingsConfigScreen::receive;
            // The held reply was a real answer, with operator true and a nonzero id.
            assertTrue(held.get(0).operator() && held.get(0).requestId() > 0);
            // The screen is no longer waiting for that id, so the late reply is ignored.
            WingsConfigScreen.receive(held.get(0));
            game.run("tick");
            shows(game, "text No server response. Close and reopen to retry.", "#2 On active");
            // Reopening sends a new request that is now answered, so the server tab opens.
            game.run("press escape", "modconfig", "click Server settings (OP)");
            shows(game, "text Gameplay settings | Saved on the server");
            // Id 0 is the server's own push: a fresh screen over whatever is open, back to it when done.
            Screen open = game.mc.screen;
            WingsConfigScreen.receive(new WingConfigPayload(WingConfigPayload.Scope.CLIENT, WingConfigPayload.Result.OPEN, 0, false, Map.of(), "Pushed."));
            assertNotSame(open, game.mc.screen);
            game.run("tick");
            shows(game, "text Pushed.", "#2 On active");
            game.run("click Done");
            // Done returns to the screen that was open before the push.
            assertSame(open, game.mc.screen);
        } finally {
            WingsNetwork.configReceiver = WingsConfigScreen::receive;
        }
    }

    @Test
    void menuTabsFollowUnlocksTheAgeFilterCyclesAndScrollingStaysInBounds() {
        try (Game game = new Game()) {
            game.run("/wings", "tick");
            // Up and Down are disabled while one card needs no scrolling.
            shows(game, "#4 Angel active", "#5 Up inactive", "#6 Down inactive");
            // Two filter clicks go from All ages through Original to Primitive Age, where nothing
            // is unlocked.
            game.run("click #3", "click #3");
            shows(game, "#3 Age: Primitive Age active", "text No unlocked wings in this group.");
            game.run("/wings unlock Dev timber_glider", "tick");
            // An unlock shows at once in both tab counts and in the Primitive Age group.
            shows(game, "#1 Unlocked (2) inactive", "#2 Locked (38) active", "#4 Timber Glider active");
            game.run("click Locked (38)");
            List<String> ages = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                // The count of children beyond the menu's 7 fixed widgets is the number of cards.
                // The cycle runs Andesite, Brass, All, Original, Primitive, and 10, 10, 9 and 9
                // add up to All's 38.
                game.run("click #3");
                ages.add(((AbstractWidget) game.mc.screen.children().get(2)).getMessage().getString()
                        + " " + (game.mc.screen.children().size() - 7));
            }
            assertEquals(List.of("Age: Andesite Age 10", "Age: Brass Age 10", "Age: All ages 38", "Age: Original 9", "Age: Primitive Age 9"), ages);
            // Three more clicks return to All ages, and page up puts the grid at the top.
            game.run("click #3", "click #3", "click #3", "press pageup");
            shows(game, "#3 Age: All ages active");
            assertEquals(0, scroll(game));
            // 38 cards make 8 rows of 110 less the last gap: 874 over a 342 track leaves 532.
            game.run("press pagedown", "press pagedown", "scroll down 9 400 300");
            // Paging and wheeling past the end stop at the maximum of 532.
            assertEquals(532, scroll(game));
            // The wheel at y 460 lies below the grid, which ends at 440, so it has no effect; the
            // drag keeps the maximum.
            game.run("scroll up 3 400 460", "drag 760 300 760 470");
            assertEquals(532, scroll(game));
            game.run("click Unlocked (2)", "click Locked (38)");
            // Switching tabs resets the scroll to 0.
            assertEquals(0, scroll(game));
        }
    }
}
