/*
 * Provides a two-tab editor for wing settings: client display settings stored locally, and
 * gameplay settings held by the server, which are editable only when the last server reply marked
 * the player as an operator. Each scope keeps a base map of loaded values and a draft map that the
 * widgets edit directly. Save sends only the keys whose draft differs from base, along with their
 * base values. Server replies come in through receive and are matched to the outstanding request
 * id; id 0 opens a new screen. init rebuilds every widget from the draft, and tick handles request
 * timeouts and loss of operator permission.
 */
package com.raldaro.adwings.client;

import com.raldaro.adwings.ConfigField;
import com.raldaro.adwings.ConfigSettings;
import com.raldaro.adwings.WingConfigPayload;
import com.raldaro.adwings.WingConfigRequestPayload;
import com.raldaro.adwings.WingsMod;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class WingsConfigScreen extends Screen {
    /**
     * The order of this list sets the display order and which page each setting lands on.
     */
    private static final ConfigSettings CLIENT = new ConfigSettings(WingsClientConfig.SPEC, List.of(
            ConfigSettings.setting("Third-person flight", "Use third-person view while wings are open, then restore the previous view.", WingsClientConfig.THIRD_PERSON),
            ConfigSettings.setting("Roll the camera", "Rotate the camera during barrel rolls. The character rolls either way.", WingsClientConfig.ROLL_CAMERA),
            ConfigSettings.setting("Show stamina", "Show your stamina bar while flight access is enabled.", WingsClientConfig.SHOW_STAMINA),
            ConfigSettings.setting("Stamina bar X offset", "Horizontal offset from the centre of the screen.", WingsClientConfig.HUD_X),
            ConfigSettings.setting("Stamina bar bottom", "Distance from the bottom of the screen.", WingsClientConfig.HUD_BOTTOM),
            ConfigSettings.setting("Stamina bar height", "Height of the stamina bar in screen pixels.", WingsClientConfig.HUD_HEIGHT),
            ConfigSettings.setting("Wing size", "Size of rendered wings on this client. Does not change flight rules.", WingsClientConfig.WING_SCALE),
            ConfigSettings.setting("Flight particles", "Show particles during wing flight.", WingsClientConfig.PARTICLES)
    ));

    /**
     * Static so that request ids keep increasing across screen instances, and a late reply to an
     * old screen cannot match a new one.
     */
    private static int sequence;
    private final Screen parent;
    /**
     * The SERVER entry exists only after the server has sent values. changes() compares draft
     * against base for the current scope.
     */
    private final Map<WingConfigPayload.Scope, Map<String, String>> base = new EnumMap<>(WingConfigPayload.Scope.class);
    private final Map<WingConfigPayload.Scope, Map<String, String>> draft = new EnumMap<>(WingConfigPayload.Scope.class);

    private WingConfigPayload.Scope scope = WingConfigPayload.Scope.CLIENT;
    /**
     * capabilityKnown becomes true after any reply or timeout, which stops init from sending
     * another OPEN_CLIENT probe.
     */
    private boolean operator, capabilityKnown;
    /**
     * pending holds the id of the outstanding request, or 0 when there is none; most controls are
     * disabled while it is nonzero. waitingTicks counts the ticks since the request was sent.
     */
    private int page, left, top, panelWidth, panelHeight, rows, pending, waitingTicks;
    private Button save;
    private String status = "";

    public WingsConfigScreen(Screen parent) {
        super(Component.literal("Wings configuration"));
        this.parent = parent;
        replace(WingConfigPayload.Scope.CLIENT, CLIENT.snapshot());
    }

    /**
     * A reply with a nonzero id is applied only if the current screen is a WingsConfigScreen still
     * waiting for that exact id; any other reply is dropped.
     */
    public static void receive(WingConfigPayload payload) {
        var mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (payload.requestId() == 0) {
            var screen = new WingsConfigScreen(mc.screen);
            screen.accept(payload);
            mc.setScreen(screen);
        } else if (mc.screen instanceof WingsConfigScreen screen && screen.pending == payload.requestId()) {
            screen.pending = 0;
            screen.accept(payload);
        }
    }

    /**
     * Copies are made twice so that edits to the draft never change base.
     */
    private void replace(WingConfigPayload.Scope target, Map<String, String> values) {
        base.put(target, new LinkedHashMap<>(values));
        draft.put(target, new LinkedHashMap<>(values));
    }

    /**
     * minecraft is still null when receive calls this before setScreen, so widgets are not rebuilt
     * then; init builds them later. Results other than OPEN or SAVED update only the operator flag
     * and the status text.
     */
    private void accept(WingConfigPayload payload) {
        capabilityKnown = true;
        operator = payload.operator();
        status = payload.message();
        if (!operator) forgetServer();
        if (payload.scope() == WingConfigPayload.Scope.SERVER && operator && (payload.result() == WingConfigPayload.Result.OPEN || payload.result() == WingConfigPayload.Result.SAVED)) {
            replace(WingConfigPayload.Scope.SERVER, payload.values());
            scope = WingConfigPayload.Scope.SERVER;
        }
        if (minecraft != null) rebuildWidgets();
    }

    private void forgetServer() {
        base.remove(WingConfigPayload.Scope.SERVER);
        draft.remove(WingConfigPayload.Scope.SERVER);
        if (scope == WingConfigPayload.Scope.SERVER) {
            scope = WingConfigPayload.Scope.CLIENT;
            page = 0;
        }
    }

    private List<ConfigField> fields() {
        return scope == WingConfigPayload.Scope.CLIENT ? CLIENT.fields() : ConfigSettings.server().fields();
    }

    @Override
    protected void init() {
        // The panel is capped at 600 by 450 and keeps an 8-pixel margin on each side of smaller
        // windows.
        panelWidth = Math.min(600, width - 16);
        panelHeight = Math.min(450, height - 16);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        // 142 pixels are reserved for the header and footer, and each row takes 32. For example, a
        // panel 450 high gives (450-142)/32 = 9 rows.
        rows = Math.max(1, (panelHeight - 142) / 32);
        // Clamps the page after a resize or scope change. With 8 client fields and 3 rows, the
        // last page is (8-1)/3 = 2.
        page = Math.min(page, (fields().size() - 1) / rows);

        addRenderableWidget(Button.builder(Component.literal("Client settings"), b -> select(WingConfigPayload.Scope.CLIENT))
                .bounds(left + 12, top + 28, 128, 20).build()).active = scope != WingConfigPayload.Scope.CLIENT && pending == 0;
        if (operator && minecraft.player != null) {
            addRenderableWidget(Button.builder(Component.literal("Server settings (OP)"), b -> select(WingConfigPayload.Scope.SERVER))
                    .bounds(left + 146, top + 28, 150, 20).build()).active = scope != WingConfigPayload.Scope.SERVER && pending == 0;
        }

        var values = draft.getOrDefault(scope, Map.of());
        var fields = fields();
        // Visits only the current page's slice of fields; i % rows gives the row within the page.
        for (int i = page * rows; i < Math.min(fields.size(), (page + 1) * rows); i++) {
            var field = fields.get(i);
            int y = top + 74 + (i % rows) * 32;
            // A field with no draft value, such as server settings not yet loaded, gets no
            // control, although render still draws its label.
            if (!values.containsKey(field.key())) continue;
            String help = field.help() + (field.kind() == ConfigField.Kind.BOOLEAN ? "" : " Range: " + field.minimum() + " to " + field.maximum() + ".");
            if (field.kind() == ConfigField.Kind.BOOLEAN) {
                var toggle = addRenderableWidget(Button.builder(onOff(values.get(field.key())), b -> {
                    // values is the draft map itself, so the toggle writes straight into it. A
                    // missing or unparseable value counts as false and flips to "true".
                    values.put(field.key(), Boolean.toString(!Boolean.parseBoolean(values.get(field.key()))));
                    b.setMessage(onOff(values.get(field.key())));
                    validate();
                }).bounds(left + panelWidth - 140, y, 128, 20).build());
                toggle.setTooltip(Tooltip.create(Component.literal(help)));
                toggle.active = pending == 0;
            } else {
                var input = new EditBox(font, left + panelWidth - 140, y, 128, 20, Component.literal(field.label()));
                input.setMaxLength(64);
                input.setValue(values.get(field.key()));
                input.setTooltip(Tooltip.create(Component.literal(help)));
                // Raw text is stored unparsed; invalid() reports parse errors, and they disable
                // Save.
                input.setResponder(value -> {
                    values.put(field.key(), value);
                    validate();
                });
                input.setEditable(pending == 0);
                addRenderableWidget(input);
            }
        }

        int nav = top + panelHeight - 74;
        int footer = top + panelHeight - 26;
        addRenderableWidget(Button.builder(Component.literal("Previous"), b -> { page--; rebuildWidgets(); })
                .bounds(left + 12, nav, 76, 20).build()).active = page > 0 && pending == 0;
        addRenderableWidget(Button.builder(Component.literal("Next"), b -> { page++; rebuildWidgets(); })
                .bounds(left + 94, nav, 60, 20).build()).active = (page + 1) * rows < fields.size() && pending == 0;
        addRenderableWidget(Button.builder(Component.literal("Reload"), b -> reload())
                .bounds(left + 12, footer, 76, 20).build()).active = pending == 0;
        save = addRenderableWidget(Button.builder(Component.literal("Save"), b -> save())
                .bounds(left + panelWidth - 142, footer, 60, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(left + panelWidth - 76, footer, 64, 20).build());
        validate();

        // The first init after construction asks the server for operator status. request calls
        // rebuildWidgets, which runs init again, but pending is then nonzero, so no second request
        // is sent.
        if (!capabilityKnown && minecraft.player != null && pending == 0) {
            request(WingConfigRequestPayload.Action.OPEN_CLIENT, Map.of(), Map.of());
        }
    }

    private static Component onOff(String value) {
        return Component.literal(Boolean.parseBoolean(value) ? "On" : "Off");
    }

    /**
     * Switching to the server tab fetches values only when none are cached; otherwise the cached
     * draft is shown again.
     */
    private void select(WingConfigPayload.Scope target) {
        scope = target;
        page = 0;
        status = "";
        if (target == WingConfigPayload.Scope.SERVER && !base.containsKey(target)) {
            request(WingConfigRequestPayload.Action.OPEN_SERVER, Map.of(), Map.of());
        } else {
            rebuildWidgets();
        }
    }

    private void request(WingConfigRequestPayload.Action action, Map<String, String> changes, Map<String, String> expected) {
        // Request ids wrap back to 1 so that 0 stays reserved for unsolicited server pushes.
        pending = sequence = sequence == Integer.MAX_VALUE ? 1 : sequence + 1;
        // Restarts the timeout that tick enforces for this request.
        waitingTicks = 0;
        PacketDistributor.sendToServer(new WingConfigRequestPayload(action, pending, changes, expected));
        // Rebuilds so that every control picks up the disabled state from pending.
        rebuildWidgets();
    }

    /**
     * Keys present in the draft but absent from base also count as changed. For example, base
     * {a=1, b=2} and draft {a=1, b=3} give {b=3}.
     */
    private Map<String, String> changes() {
        var result = new LinkedHashMap<String, String>();
        var original = base.getOrDefault(scope, Map.of());
        draft.getOrDefault(scope, Map.of()).forEach((key, value) -> { if (!value.equals(original.get(key))) result.put(key, value); });
        return result;
    }

    /**
     * Returns the message from the first field, in field order, that is missing or fails to parse.
     * An empty string means all fields are valid.
     */
    private String invalid() {
        var values = draft.getOrDefault(scope, Map.of());
        for (var field : fields()) {
            if (!values.containsKey(field.key())) return "Waiting for server settings.";
            try { field.parse(values.get(field.key())); } catch (IllegalArgumentException error) { return error.getMessage(); }
        }
        return "";
    }

    private void validate() {
        // Save is active only when no request is pending, every field is valid and at least one
        // value differs from base.
        if (save != null) save.active = pending == 0 && invalid().isEmpty() && !changes().isEmpty();
    }

    private void save() {
        var changes = changes();
        if (changes.isEmpty() || !invalid().isEmpty()) return;
        var expected = new LinkedHashMap<String, String>();
        // expected pairs each changed key with the value it had when loaded, so the receiver sees
        // both the old and the new value.
        changes.keySet().forEach(key -> expected.put(key, base.get(scope).get(key)));
        if (scope == WingConfigPayload.Scope.SERVER) {
            // The reply arrives through receive, and accept replaces the server base and draft
            // when the result is SAVED.
            request(WingConfigRequestPayload.Action.SAVE_SERVER, changes, expected);
            return;
        }
        try {
            // The map returned by apply becomes both base and draft, so changes() is empty
            // afterwards and Save turns inactive.
            replace(scope, CLIENT.apply(changes, expected));
            status = "Client settings saved. Changes apply now.";
        } catch (IllegalArgumentException error) {
            status = error.getMessage();
        } catch (RuntimeException error) {
            WingsMod.LOG.error("Could not save Wings client configuration", error);
            status = "Could not save client settings. Check the log.";
        }
        rebuildWidgets();
    }

    /**
     * The server scope is fetched again; the client scope rereads the stored settings and discards
     * unsaved drafts.
     */
    private void reload() {
        if (scope == WingConfigPayload.Scope.SERVER) request(WingConfigRequestPayload.Action.OPEN_SERVER, Map.of(), Map.of());
        else { replace(scope, CLIENT.snapshot()); status = "Client settings reloaded."; rebuildWidgets(); }
    }

    @Override
    public void tick() {
        // Leaving the world, or dropping below permission level 2, removes the cached server
        // values. Clearing pending also makes receive ignore any reply still outstanding.
        if (minecraft.player == null && operator) { operator = false; forgetServer(); rebuildWidgets(); }
        else if (operator && !minecraft.player.hasPermissions(2)) { operator = false; pending = 0; forgetServer(); status = "Server settings require operator permission."; rebuildWidgets(); }
        // 200 ticks is 10 seconds at the normal 20 ticks per second. capabilityKnown is set so
        // that init does not probe again.
        if (pending != 0 && ++waitingTicks > 200) { pending = 0; capabilityKnown = true; status = "No server response. Close and reopen to retry."; rebuildWidgets(); }
    }

    @Override public boolean isPauseScreen() { return false; }
    /**
     * Returns to the screen that was current when this one was created.
     */
    @Override public void onClose() { pending = 0; minecraft.setScreen(parent); }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderTransparentBackground(graphics);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        // A 1-pixel border is drawn first, then the gradient panel inside it.
        graphics.fill(left - 1, top - 1, left + panelWidth + 1, top + panelHeight + 1, 0xFF596369);
        graphics.fillGradient(left, top, left + panelWidth, top + panelHeight, 0xFF182633, 0xFF0D151F);
        graphics.drawString(font, title, left + 12, top + 10, 0xFFE5C481);
        graphics.drawString(font, scope == WingConfigPayload.Scope.CLIENT
                ? "Your display settings | Saved on this client"
                : "Gameplay settings | Saved on the server", left + 12, top + 56, 0xFF72D9CC);
        var fields = fields();
        for (int i = page * rows; i < Math.min(fields.size(), (page + 1) * rows); i++) {
            // Labels sit 6 pixels below the row's control top, which centres the text against the
            // 20-pixel controls.
            graphics.drawString(font, fields.get(i).label(), left + 12, top + 80 + (i % rows) * 32, 0xFFF4EBDD);
        }
        // Uses ceiling division: 8 fields with 3 rows give (8+2)/3 = 3 pages.
        graphics.drawString(font, "Page " + (page + 1) + " / " + ((fields.size() + rows - 1) / rows),
                left + 164, top + panelHeight - 68, 0xFFA0ADB8);
        String validation = invalid();
        // Message priority is: waiting for a reply, then a validation error, then the last status,
        // then the default hint.
        String message = pending != 0 ? "Waiting for server..." : !validation.isEmpty() ? validation : !status.isEmpty() ? status : "Save to apply changes. Hover over a control for help.";
        graphics.drawWordWrap(font, Component.literal(message), left + 12, top + panelHeight - 50,
                panelWidth - 24, validation.isEmpty() ? 0xFFA0ADB8 : 0xFFFFB392);
        // Widgets are drawn here, after the panel, so they appear on top of it; super.render is
        // not called.
        for (var widget : renderables) widget.render(graphics, mouseX, mouseY, partialTick);
    }
}
