// Stand-in for Minecraft 1.21.1's window, keyboard, mouse and server console: a text interface to
// the stand-in game. Each line is one thing a user does; what the game shows is printed.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;
import com.raldaro.cinematicteleport.CinematicTeleport;
import com.raldaro.cinematicteleport.client.ClientCinematics;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.lwjgl.glfw.GLFW;

public class TextConsole {
    private final Minecraft minecraft;
    private final PrintStream out;
    private final Supplier<String> modStatus;
    private static final Set<String> INPUT = Set.of("click", "rclick", "type", "press", "scroll", "drag", "modconfig");

    /** modStatus adds the loaded mods' own fields to the status line. */
    public TextConsole(Minecraft minecraft, Supplier<String> modStatus) {
        this.minecraft = minecraft;
        this.out = minecraft.out();
        this.modStatus = modStatus;
    }

    private MinecraftServer server() { return minecraft.getSingleplayerServer(); }

    private ServerPlayer serverPlayer() { return server().getPlayerList().getPlayer(minecraft.player.getUUID()); }

    /** Handles one line; false once the user quits. */
    public boolean handle(String line) {
        String raw = line.stripLeading();
        line = line.strip();
        if (line.isEmpty()) return true;
        String word = line.split("\\s+", 2)[0];
        String rest = line.substring(word.length()).strip();
        try {
            if (line.startsWith("/")) {
                server().getCommands().performPrefixedCommand(serverPlayer().createCommandSourceStack(), line);
                return true;
            }
            switch (word) {
                case "quit" -> { minecraft.stop(); return false; }
                case "console" -> server().getCommands().performPrefixedCommand(server().createCommandSourceStack(), rest);
                case "complete" -> complete(raw.substring("complete".length()).replaceFirst("^ ", ""));
                case "op" -> server().setOperator(minecraft.player.getGameProfile(), Integer.parseInt(rest));
                // KeyMapping.click registers one press of the key bound to H or R, without setting
                // the held state. A real keypress in Minecraft sets both the press and the held
                // state.
                case "key" -> KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(rest.equals("hover") ? GLFW.GLFW_KEY_H : GLFW.GLFW_KEY_R));
                case "hold" -> hold(rest);
                // Ticks run only when asked for here, not at the game's fixed twenty per second.
                case "tick" -> { for (int i = rest.isEmpty() ? 1 : Integer.parseInt(rest); i > 0; i--) minecraft.runTick(); }
                case "status" -> status();
                case "hud" -> print("hud", minecraft.lastHud);
                case "screen" -> screen(rest.equals("fills"));
                case "click", "rclick" -> click(rest, word.equals("click") ? 0 : 1);
                case "type" -> type(rest);
                case "press" -> press(rest);
                case "scroll" -> scroll(rest);
                case "drag" -> drag(rest);
                case "modconfig" -> ModList.get().getModContainerById("adwings").flatMap(mod -> mod.getCustomExtension(IConfigScreenFactory.class)
                        .map(factory -> factory.createScreen(mod, minecraft.screen))).ifPresent(minecraft::setScreen);
                case "render" -> render();
                case "teleport" -> teleport(rest);
                case "respawn" -> server().getPlayerList().respawn(serverPlayer());
                case "dimension" -> serverPlayer().changeDimension(server().getLevel(rest.equals("nether") ? Level.NETHER : Level.OVERWORLD));
                case "save" -> server().saveEverything();
                case "crash" -> Runtime.getRuntime().halt(1);
                default -> out.println("[console] Unknown line: " + line);
            }
            // Screen input arrives between ticks, and the game draws a frame before the next tick.
            if (INPUT.contains(word) && minecraft.screen != null) minecraft.renderFrame(1.0F);
        } catch (RuntimeException error) {
            out.println("[console] " + error);
        }
        return true;
    }

    private void complete(String partial) {
        CommandSourceStack source = serverPlayer().createCommandSourceStack();
        var dispatcher = server().getCommands().getDispatcher();
        ParseResults<CommandSourceStack> parse = dispatcher.parse(partial.startsWith("/") ? partial.substring(1) : partial, source);
        List<Suggestion> suggestions = dispatcher.getCompletionSuggestions(parse).join().getList();
        out.println("[suggest] " + suggestions.stream().map(Suggestion::getText).collect(Collectors.joining(", ")));
    }

    private void hold(String keys) {
        Options options = minecraft.options;
        Map<String, KeyMapping> byName = Map.of("forward", options.keyUp, "back", options.keyDown, "left", options.keyLeft,
                "right", options.keyRight, "jump", options.keyJump, "sneak", options.keyShift, "sprint", options.keySprint);
        byName.values().forEach(mapping -> mapping.setDown(false));
        for (String key : keys.split("\\s+")) if (!key.isEmpty()) byName.get(key).setDown(true);
    }

    private void status() {
        ServerPlayer player = serverPlayer();
        out.println(String.format(Locale.ROOT, "[status] x=%.2f y=%.2f z=%.2f onGround=%s health=%.1f mayfly=%s flying=%s flyingSpeed=%.3f camera=%s roll=%.1f %s particles=%d",
                player.getX(), player.getY(), player.getZ(), player.onGround(), player.getHealth(), player.getAbilities().mayfly,
                player.getAbilities().flying, player.getAbilities().getFlyingSpeed(), minecraft.options.getCameraType(), minecraft.cameraRoll,
                modStatus.get(), minecraft.level.particles));
    }

    private void print(String kind, GuiGraphics graphics) {
        if (graphics == null) return;
        for (GuiGraphics.Text text : graphics.texts()) out.println("[" + kind + "] " + text.text());
        for (GuiGraphics.Fill fill : graphics.fills())
            out.println(String.format(Locale.ROOT, "[%s] fill %d,%d %d,%d #%08X", kind, fill.x1(), fill.y1(), fill.x2(), fill.y2(), fill.color()));
    }

    private List<AbstractWidget> widgets() {
        List<AbstractWidget> result = new ArrayList<>();
        if (minecraft.screen != null)
            for (var child : minecraft.screen.children()) if (child instanceof AbstractWidget widget) result.add(widget);
        return result;
    }

    private void screen(boolean fills) {
        if (minecraft.screen == null) {
            out.println("[screen] none");
            return;
        }
        out.println("[screen] " + minecraft.screen.getClass().getSimpleName() + " " + minecraft.screen.getTitle().getString());
        GuiGraphics graphics = minecraft.lastScreen;
        if (graphics != null) for (GuiGraphics.Text text : graphics.texts()) out.println("[screen] text " + text.text());
        for (EntityRenderDispatcher.Drawn drawn : minecraft.lastScreenEntities) out.println("[screen] preview " + drawn);
        List<AbstractWidget> widgets = widgets();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = widgets.get(i);
            String value = widget instanceof EditBox box ? " = " + box.getValue() : "";
            out.println("[screen] #" + (i + 1) + " " + widget.getMessage().getString() + value + " " + (widget.active ? "active" : "inactive"));
        }
        if (fills && graphics != null)
            for (GuiGraphics.Fill fill : graphics.fills())
                out.println(String.format(Locale.ROOT, "[screen] fill %d,%d %d,%d #%08X", fill.x1(), fill.y1(), fill.x2(), fill.y2(), fill.color()));
    }

    private AbstractWidget find(String label) {
        List<AbstractWidget> widgets = widgets();
        if (label.startsWith("#")) return widgets.get(Integer.parseInt(label.substring(1)) - 1);
        for (AbstractWidget widget : widgets) if (widget.getMessage().getString().equals(label)) return widget;
        throw new IllegalArgumentException("No widget " + label);
    }

    /**
     * Press and release follow each other at the widget's centre with no mouseMoved call before
     * them. Minecraft's mouse handler sends mouseMoved whenever the cursor moves.
     */
    private void click(String label, int button) {
        AbstractWidget widget = find(label);
        minecraft.mouseX = widget.getX() + widget.getWidth() / 2.0;
        minecraft.mouseY = widget.getY() + widget.getHeight() / 2.0;
        var screen = minecraft.screen;
        screen.mouseClicked(minecraft.mouseX, minecraft.mouseY, button);
        screen.mouseReleased(minecraft.mouseX, minecraft.mouseY, button);
    }

    /** Clicks the edit box, selects all, deletes and types the text key by key, as a user does. */
    private void type(String assignment) {
        int split = assignment.indexOf('=');
        if (!(find(assignment.substring(0, split)) instanceof EditBox box))
            throw new IllegalArgumentException("Not an edit box: " + assignment.substring(0, split));
        click("#" + (widgets().indexOf(box) + 1), 0);
        var screen = minecraft.screen;
        // Only keyPressed is sent, with scan code 0 and no keyReleased, and each character goes to
        // charTyped alone. Minecraft's keyboard handler sends presses, releases and character
        // events as the real keys produce them.
        screen.keyPressed(GLFW.GLFW_KEY_A, 0, GLFW.GLFW_MOD_CONTROL);
        screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        for (char c : assignment.substring(split + 1).toCharArray()) screen.charTyped(c, 0);
    }

    /** scroll up|down [notches] [x y]: the mouse wheel at (x, y), else where the mouse is (the window's centre before any click). */
    private void scroll(String how) {
        String[] parts = how.split("\\s+");
        int notches = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
        double amount = switch (parts[0]) {
            case "up" -> notches;
            case "down" -> -notches;
            default -> throw new IllegalArgumentException("scroll up|down [notches] [x y]");
        };
        if (parts.length > 3) { minecraft.mouseX = Double.parseDouble(parts[2]); minecraft.mouseY = Double.parseDouble(parts[3]); }
        if (minecraft.mouseX < 0) { minecraft.mouseX = minecraft.getWindow().getGuiScaledWidth() / 2.0; minecraft.mouseY = minecraft.getWindow().getGuiScaledHeight() / 2.0; }
        if (minecraft.screen != null) minecraft.screen.mouseScrolled(minecraft.mouseX, minecraft.mouseY, 0, amount);
    }

    /** drag x1 y1 x2 y2: presses the left button at (x1, y1), moves to (x2, y2) and releases it there. */
    private void drag(String points) {
        String[] p = points.split("\\s+");
        double x1 = Double.parseDouble(p[0]), y1 = Double.parseDouble(p[1]), x2 = Double.parseDouble(p[2]), y2 = Double.parseDouble(p[3]);
        var screen = minecraft.screen;
        if (screen == null) return;
        screen.mouseClicked(x1, y1, 0);
        // A single mouseDragged call carries the whole move. Minecraft's mouse handler calls it
        // for each cursor movement while the button is held.
        screen.mouseDragged(x2, y2, 0, x2 - x1, y2 - y1);
        screen.mouseReleased(x2, y2, 0);
        minecraft.mouseX = x2;
        minecraft.mouseY = y2;
    }

    private void press(String key) {
        int code = switch (key) {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "pageup" -> GLFW.GLFW_KEY_PAGE_UP;
            case "pagedown" -> GLFW.GLFW_KEY_PAGE_DOWN;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            default -> throw new IllegalArgumentException("Unknown key " + key);
        };
        // Only keyPressed is sent, never keyReleased. Minecraft's keyboard handler also reports
        // the release.
        if (minecraft.screen != null) minecraft.screen.keyPressed(code, 0, 0);
    }

    private void teleport(String action) {
        if (!ModList.get().isLoaded(CinematicTeleport.MOD_ID)) {
            out.println("[teleport] The teleport mod is not loaded (start with --teleport).");
            return;
        }
        if (action.equals("start")) {
            out.println("[teleport] session started; equipped wings asked: \"" + CinematicTeleport.TELEPORTS.start(serverPlayer()) + "\"");
        } else {
            ClientCinematics.Session session = ClientCinematics.session(minecraft.player.getUUID());
            CinematicTeleport.TELEPORTS.stop(serverPlayer());
            out.println("[teleport] session stopped" + (session == null ? "" : "; it last drew " + session));
        }
    }

    /** Per player drawn in the last frame, the vertices per render type; then the teleport mod's visuals. */
    private void render() {
        if (minecraft.lastWorld.isEmpty()) out.println("[render] no player drawn (camera " + minecraft.options.getCameraType() + ")");
        for (EntityRenderDispatcher.Drawn drawn : minecraft.lastWorld) out.println("[render] " + drawn);
        ClientCinematics.Session session = ModList.get().isLoaded(CinematicTeleport.MOD_ID) ? ClientCinematics.session(minecraft.player.getUUID()) : null;
        if (session != null) out.println("[render] teleport " + minecraft.player.getName().getString() + " " + session);
    }
}
