/*
 * Plays the wings menu and the config screens as Dev through console lines such as tick, click,
 * type, press, scroll, drag and screen. Checks the screen dump, the saved toml files, the live
 * config values and the payloads the server sent. The static helpers are shared with
 * ScreenRulesTest: shows asserts lines of the screen dump, scroll reads the grid's offset, and
 * lastConfig finds a player's newest config reply. Config values belong to the one mod built per
 * JVM and carry over between tests, so tests that change them restore them in finally blocks.
 */
package com.raldaro.adwings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldaro.adwings.client.WingsClientConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

/** The screen jobs, played by Dev on the stand-in game's screens. */
class ScreenJobsTest {
    /**
     * The two render types the previews are counted against; each preview must draw with at least
     * one of them.
     */
    static final RenderType CUTOUT = RenderType.entityCutoutNoCull(ResourceLocation.withDefaultNamespace("textures/misc/white.png"));
    static final RenderType TRANSLUCENT = RenderType.entityTranslucent(ResourceLocation.withDefaultNamespace("textures/misc/white.png"));
    /**
     * The mod's toml files, under the temporary config folder that Game sets up.
     */
    static final Path FILES = Game.CONFIG.resolve("ADCustom/ADCustom_Wings");

    /** What the `screen` line prints, after asserting that it holds every one of the lines. */
    static List<String> shows(Game game, String... lines) {
        List<String> screen = game.run("screen");
        // The failure message carries the whole dump, so a missing line shows what was there
        // instead.
        for (String line : lines) assertTrue(screen.contains("[screen] " + line), line + " in " + screen);
        return screen;
    }

    /** The menu's scroll: how far the first card sits above the grid's top (y 98 in the 854 x 480 window). */
    static int scroll(Game game) {
        // The fourth child is taken as the first card. For example, a first card at y 26 gives a
        // scroll of 72.
        return 98 - ((AbstractWidget) game.mc.screen.children().get(3)).getY();
    }

    /** The last config payload the server sent the player. */
    static WingConfigPayload lastConfig(ServerPlayer player) {
        List<Packet<?>> sent = player.connection.sent;
        // Searched newest first, so the latest config reply wins.
        for (int i = sent.size() - 1; i >= 0; i--)
            if (sent.get(i) instanceof ClientboundCustomPayloadPacket packet && packet.payload() instanceof WingConfigPayload payload) return payload;
        throw new AssertionError("no config payload");
    }

    static void resetServer() {
        // Puts back the server values that the other tests expect, and save writes them to
        // server.toml.
        WingsConfig.ENABLED_BY_DEFAULT.set(false);
        WingsConfig.DEFAULT_LEVEL.set(1);
        WingsConfig.FLIGHT_SPEED.set(0.05);
        WingsConfig.SPEC.save();
    }

    @Test
    void wingsOpensTheMenuOnDevsClientAndTheConsoleGetsTheUsage() {
        try (Game game = new Game()) {
            // The tick lets the server's reply reach the client so the menu opens.
            game.run("/wings", "tick");
            // Tab counts of 1 unlocked and 39 locked cover all 40 wing types.
            List<String> screen = shows(game, "text Your wings", "text Level 0  |  Flight disabled", "#1 Unlocked (1) inactive",
                    "#2 Locked (39) active", "#3 Age: All ages active", "#4 Angel active", "text Equipped");
            assertEquals("[screen] WingSelectionScreen Your wings", screen.get(0));
            // Run as the server console, which cannot show a screen, /wings answers with its usage
            // text.
            assertTrue(game.line("[console]", "console /wings").startsWith("[console] wings level <players> <0-10> | unlock"));
        }
    }

    @Test
    void configCommandOpensTheClientTabAndTheServerTabWithItsTwentyValuesForOperators() {
        try (Game game = new Game()) {
            game.run("/wings config", "tick");
            assertEquals("[screen] WingsConfigScreen Wings configuration", shows(game, "text Your display settings | Saved on this client",
                    "#1 Client settings inactive", "#2 Server settings (OP) active").get(0));
            game.run("/wings config server", "tick");
            WingConfigPayload sent = lastConfig(game.dev());
            // Request id 0 marks a reply the server pushed without a request; it carries all 20
            // server values.
            assertEquals(List.of(WingConfigPayload.Scope.SERVER, WingConfigPayload.Result.OPEN, 0, 20),
                    List.of(sent.scope(), sent.result(), sent.requestId(), sent.values().size()));
            shows(game, "text Gameplay settings | Saved on the server", "text Page 1 / 3", "#4 Default wing level = 1 active");
            // With op level 0, Dev is refused the server tab, and the plain config screen's second
            // control becomes an On toggle.
            game.run("op 0");
            assertTrue(game.run("/wings config server").get(0).startsWith("[error]"));
            game.run("/wings config", "tick");
            shows(game, "#1 Client settings inactive", "#2 On active");
        }
    }

    @Test
    void serverSettingsSavedFromTheScreenAreWrittenAndAppliedAndOthersAreDenied() throws Exception {
        try (Game game = new Game()) {
            // #3 is switched On (enabledByDefault), the level field set to 3, then saved.
            game.run("/wings config server", "tick", "click #3", "type Default wing level=3", "click Save");
            shows(game, "text Server settings saved. Changes apply now.", "#3 On active", "#15 Save inactive");
            String file = Files.readString(FILES.resolve("server.toml"));
            // Both values are written to the file, not only held in memory.
            assertTrue(file.contains("enabledByDefault = true") && file.contains("defaultLevel = 3"), file);
            // The change applies to Dev at once: level 3, with a cap of 30.
            assertEquals("[chat] Wing level 3 | angel | Stamina 0.0/30", game.line("[chat]", "/wings status"));
            ServerPlayer alex = game.join("Alex");
            // Alex is not an operator, so even the client tab's reply reports operator false.
            NetworkRegistry.handleServerbound(alex, new WingConfigRequestPayload(WingConfigRequestPayload.Action.OPEN_CLIENT, 4, Map.of(), Map.of()));
            assertFalse(lastConfig(alex).operator());
            // The save is denied, its reply echoes request id 5, and the default level stays 3.
            NetworkRegistry.handleServerbound(alex, new WingConfigRequestPayload(WingConfigRequestPayload.Action.SAVE_SERVER, 5,
                    Map.of("access.defaultLevel", "5"), Map.of("access.defaultLevel", "3")));
            assertEquals(WingConfigPayload.Result.DENIED, lastConfig(alex).result());
            assertEquals(5, lastConfig(alex).requestId());
            assertEquals(3, WingsConfig.DEFAULT_LEVEL.get());
        } finally {
            // Runs even when an assertion fails, so later tests see the usual server values.
            resetServer();
        }
    }

    @Test
    void anUnlockedCardEquipsThroughTheServerAndALockedCardOpensItsPreview() {
        try (Game game = new Game()) {
            // Clicking an unlocked card sends the equip request; the screen shows Equipping until
            // the next tick brings the reply.
            game.run("/wings unlock Dev bat", "/wings", "tick", "click Bat");
            shows(game, "text Equipping...");
            game.run("tick");
            assertFalse(shows(game, "text Equipped", "text Click to equip").contains("[screen] text Equipping..."));
            assertEquals(WingType.BAT, game.pilot().selected());
            // With bat unlocked, the locked tab holds 38 cards; clicking a locked card opens its
            // preview instead of equipping.
            game.run("click Locked (38)", "click Dragon");
            shows(game, "text Dragon", "text Locked - preview only", "text Unlock this wing to equip it", "#2 Locked inactive");
        }
    }

    @Test
    void menuScrollsByWheelBarButtonsAndPagesPreviewsTurnAndLeadsToConfigAndClose() {
        try (Game game = new Game()) {
            // Two wheel notches scroll 72, so 36 each; Down adds 104, giving 176; page down adds
            // 342, giving 518.
            game.run("/wings", "tick", "click Locked (39)", "scroll down 2 400 300");
            assertEquals(72, scroll(game));
            game.run("click Down");
            assertEquals(176, scroll(game));
            game.run("press pagedown");
            assertEquals(518, scroll(game));
            // Page up and Up undo exactly the 342 and 104 that were added.
            game.run("press pageup", "click Up");
            assertEquals(72, scroll(game));
            // Dragging the scroll bar sets the offset to 266.
            game.run("drag 760 100 760 269");
            assertEquals(266, scroll(game));
            // The age filter moves from All ages to Original, where Crystal is listed.
            game.run("click #3");
            shows(game, "#3 Age: Original active", "text Crystal");
            // A right click opens the inspect view for the equipped Angel.
            game.run("click Unlocked (1)", "rclick Angel");
            shows(game, "text Angel", "text Preview on your character", "#1 Back active", "#2 Equipped inactive", "#3 Rotate active");
            // The preview's drawn size changes after Rotate and again after a drag across it, so
            // both turn the model.
            float[] front = game.mc.lastScreenEntities.get(0).size();
            game.run("click Rotate");
            float[] turned = game.mc.lastScreenEntities.get(0).size();
            assertFalse(Arrays.equals(front, turned));
            game.run("drag 300 200 330 200");
            assertFalse(Arrays.equals(turned, game.mc.lastScreenEntities.get(0).size()));
            // Config is reached from the inspect view's way back to the menu, and Done returns to
            // the menu.
            game.run("click Back", "click Config");
            shows(game, "text Your display settings | Saved on this client");
            game.run("click Done");
            shows(game, "text Your wings");
            game.run("click Close");
            // Close leaves no screen open.
            assertEquals(List.of("[screen] none"), game.run("screen"));
        }
    }

    @Test
    void configScreenFromTheModListEditsChecksSavesReloadsAndSavesThroughTheServer() throws Exception {
        try (Game game = new Game()) {
            // Opened from the mod list; 130 is above the 120 limit, so Save stays disabled.
            game.run("modconfig", "type Stamina bar height=130");
            shows(game, "text Stamina bar height must be a whole number between 20 and 120.", "#14 Save inactive");
            game.run("type Stamina bar height=60", "click Save");
            shows(game, "text Client settings saved. Changes apply now.", "#14 Save inactive");
            assertEquals(60, WingsClientConfig.HUD_HEIGHT.get());
            // A saved client value is both live and written to client.toml.
            assertTrue(Files.readString(FILES.resolve("client.toml")).contains("hudHeight = 60"));
            // Reload drops the typed 70 and shows the saved 60 again.
            game.run("type Stamina bar height=70", "click Reload");
            shows(game, "text Client settings reloaded.", "#8 Stamina bar height = 60 active");
            // The server tab's Next goes to page 2, where flight speed is changed and saved
            // through the server.
            game.run("click Server settings (OP)", "click Next", "type Flight speed=0.1", "click Save");
            shows(game, "text Page 2 / 3", "text Server settings saved. Changes apply now.", "#3 Flight speed = 0.1 active");
            assertEquals(0.1, WingsConfig.FLIGHT_SPEED.get());
        } finally {
            // Puts back 48 and the server values so later tests start from them.
            WingsClientConfig.HUD_HEIGHT.set(48);
            WingsClientConfig.SPEC.save();
            resetServer();
        }
    }

    @Test
    void cardsAndTheInspectViewDrawDevWearingEachTypeFittedToTheirBox() {
        try (Game game = new Game()) {
            game.run("/wings unlock Dev all", "/wings", "tick");
            Set<String> seen = new HashSet<>();
            // Three pages, with a page down after each, cover every card.
            for (int page = 0; page < 3; page++, game.run("press pagedown")) {
                // Cards are 104 high; those reaching into the grid (y 98 to 440) draw one preview each.
                List<String> shown = game.mc.screen.children().stream().map(child -> (AbstractWidget) child)
                        .filter(card -> card.getHeight() == 104 && card.getBottom() > 98 && card.getY() < 440)
                        .map(card -> card.getMessage().getString()).toList();
                seen.addAll(shown);
                // Exactly one preview is drawn for each card reaching into the grid.
                assertEquals(shown.size(), game.mc.lastScreenEntities.size());
                for (EntityRenderDispatcher.Drawn preview : game.mc.lastScreenEntities) {
                    float[] size = preview.size();
                    // A card is 124 wide; its preview box is 118 x 60, between the name and the label.
                    assertTrue(size[0] > 10 && size[0] <= 118 && size[1] > 10 && size[1] <= 60, preview.toString());
                    assertTrue(preview.counts().getOrDefault(CUTOUT, 0) + preview.counts().getOrDefault(TRANSLUCENT, 0) > 0, preview.toString());
                    // The preview draws a separate entity, not the client player itself.
                    assertTrue(preview.entity() != game.mc.player);
                }
            }
            // Across the three pages, all 40 wing types were shown.
            assertEquals(40, seen.size());
            game.run("rclick Precision Monarch");
            float[] size = game.mc.lastScreenEntities.get(0).size();
            // The inspect box is 648 x 336.
            assertTrue((size[0] > 118 || size[1] > 60) && size[0] <= 648 && size[1] <= 336, Arrays.toString(size));
            // Turned half round, the wings span as wide from the front as from behind.
            game.run("click Rotate", "click Rotate", "click Rotate", "click Rotate");
            // Four clicks making half a turn means each Rotate turns an eighth of a full turn; the
            // widths must agree within 1.
            assertEquals(size[0], game.mc.lastScreenEntities.get(0).size()[0], 1);
        }
    }
}
