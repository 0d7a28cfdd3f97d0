package com.raldaro.adwings.client;

import com.raldaro.adwings.WingEquipPayload;
import com.raldaro.adwings.WingStatePayload;
import com.raldaro.adwings.WingType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/** A wing picker with unlocked and locked tabs. */
public final class WingSelectionScreen extends Screen {
    private static final int CARD_HEIGHT = 104;
    private static final int GAP = 6;
    private static final int GOLD = 0xFFE5C481;
    private static final int TEAL = 0xFF72D9CC;
    private static final int MUTED = 0xFFA0ADB8;
    /**
     * Fallback when there is no local view or it belongs to a different player.
     */
    private final WingStatePayload initial;
    private final List<WingCard> cards = new ArrayList<>();
    private WingPreviewRenderer previews;
    private boolean lockedTab;
    private boolean draggingScroll;
    private WingType inspected;
    private WingType pending;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private int gridTop;
    private int gridBottom;
    private int scroll;
    private int maxScroll;
    /**
     * Last seen unlock mask; tick compares against it to rebuild when unlocks change.
     */
    private int ownership;
    private int age;
    /**
     * The age at which the equip request was sent, measured in screen ticks.
     */
    private int requestedAt;
    private float previewYaw;

    public WingSelectionScreen(WingStatePayload initial) {
        super(Component.literal("Your wings"));
        this.initial = initial;
    }

    /** Prefer the live client state so unlock and equip changes redraw immediately. */
    public WingStatePayload state() {
        WingViews.View local = WingViews.local();
        return local != null && local.state.playerId().equals(initial.playerId()) ? local.state : initial;
    }

    private boolean unlocked(WingType type) {
        // One bit per ordinal: ordinal 3 tests mask & 8. The int mask holds at most 32 types.
        return (state().unlockedTypes() & 1 << type.ordinal()) != 0;
    }

    private static Component name(WingType type) {
        // The first character is upper-cased with the ROOT locale, so the result does not depend
        // on the user's locale; ids must be non-empty.
        return Component.literal(type.id().substring(0, 1).toUpperCase(Locale.ROOT) + type.id().substring(1));
    }

    @Override
    protected void init() {
        // Panel is capped at 680x480 with at least an 8px margin on each side, then centred.
        panelWidth = Math.min(680, width - 16);
        panelHeight = Math.min(480, height - 16);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        // The grid sits between the tab row and the footer buttons.
        gridTop = top + 66;
        gridBottom = top + panelHeight - 32;
        // The preview renderer is kept across re-inits such as resizes, and needs a player to copy
        // from.
        if (previews == null && minecraft.player != null) previews = new WingPreviewRenderer(minecraft);
        ownership = state().unlockedTypes();
        layout();
    }

    private void layout() {
        // Every widget is rebuilt. Clearing focus drops any reference to a removed widget; null is
        // not a card, so nothing scrolls.
        clearWidgets();
        cards.clear();
        setFocused(null);
        int footer = top + panelHeight - 25;
        if (inspected == null) {
            int owned = Integer.bitCount(state().unlockedTypes());
            int tabWidth = Math.min(154, (panelWidth - 32) / 2);
            Button ownedButton = addRenderableWidget(Button.builder(Component.literal("Unlocked (" + owned + ")"),
                    b -> tab(false)).bounds(left + 12, top + 40, tabWidth, 20).build());
            Button lockedButton = addRenderableWidget(Button.builder(
                    Component.literal("Locked (" + (WingType.values().length - owned) + ")"),
                    b -> tab(true)).bounds(left + 18 + tabWidth, top + 40, tabWidth, 20).build());
            // The current tab's button is disabled, which marks it as selected.
            ownedButton.active = lockedTab;
            lockedButton.active = !lockedTab;

            List<WingType> types = Arrays.stream(WingType.values()).filter(t -> unlocked(t) != lockedTab).toList();
            // Columns are about 106px each, clamped to 2-5. Example: a 680px panel gives 646 / 106
            // = 6, clamped to 5, and cards of (646 - 24) / 5 = 124px.
            int columns = Mth.clamp((panelWidth - 34) / 106, 2, 5);
            int cardWidth = (panelWidth - 34 - (columns - 1) * GAP) / columns;
            // Ceiling division.
            int rows = (types.size() + columns - 1) / columns;
            // Content height minus the trailing gap minus the visible height. Example: 2 rows give
            // 214, which is under the 382px grid of a 480px panel, so maxScroll is 0.
            maxScroll = Math.max(0, rows * (CARD_HEIGHT + 6) - GAP - (gridBottom - gridTop));
            // Keeps the old scroll in range when the card set shrinks, such as after an unlock.
            scroll = Mth.clamp(scroll, 0, maxScroll);
            for (int i = 0; i < types.size(); i++) {
                WingCard card = new WingCard(types.get(i), left + 12 + (i % columns) * (cardWidth + GAP),
                        gridTop + (i / columns) * (CARD_HEIGHT + 6), cardWidth);
                cards.add(card);
                addRenderableWidget(card);
            }
            // New cards start at their natural Y, so the current scroll has to be applied.
            positionCards();
            addRenderableWidget(Button.builder(Component.literal("Up"), b -> scrollBy(-CARD_HEIGHT))
                    .bounds(left + 12, footer, 38, 20).build()).active = maxScroll > 0;
            addRenderableWidget(Button.builder(Component.literal("Down"), b -> scrollBy(CARD_HEIGHT))
                    .bounds(left + 54, footer, 42, 20).build()).active = maxScroll > 0;
        } else {
            addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
                    .bounds(left + 12, footer, 60, 20).build());
            Button equip = addRenderableWidget(Button.builder(Component.literal(unlocked(inspected)
                            ? state().wingType() == inspected ? "Equipped" : "Equip" : "Locked"),
                    b -> equip(inspected)).bounds(left + panelWidth - 96, footer, 84, 20).build());
            // Disabled while an equip request is awaiting the server's state.
            equip.active = unlocked(inspected) && state().wingType() != inspected && pending == null;
            addRenderableWidget(Button.builder(Component.literal("Rotate"),
                    b -> previewYaw = Mth.wrapDegrees(previewYaw + 45.0F))
                    .bounds(left + panelWidth / 2 - 32, footer, 64, 20).build());
        }
        // Only the grid view has Config and Close; the inspection view has Back.
        if (inspected == null) {
            addRenderableWidget(Button.builder(Component.literal("Config"),
                    b -> minecraft.setScreen(new WingsConfigScreen(this)))
                    .bounds(left + panelWidth - 138, footer, 60, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                    .bounds(left + panelWidth - 72, footer, 60, 20).build());
        }
    }

    private void tab(boolean locked) {
        lockedTab = locked;
        scroll = 0;
        layout();
    }

    private void inspect(WingType type) {
        inspected = type;
        previewYaw = 0.0F;
        layout();
    }

    /**
     * Locked types open the preview instead of sending a request. The equipped state changes only
     * when the server's state arrives.
     */
    private void equip(WingType type) {
        if (!unlocked(type)) {
            inspect(type);
            return;
        }
        if (state().wingType() == type) return;
        pending = type;
        requestedAt = age;
        PacketDistributor.sendToServer(new WingEquipPayload(type));
    }

    @Override
    public void tick() {
        // The screen closes when the player or level is gone.
        if (minecraft.player == null || minecraft.level == null) {
            minecraft.setScreen(null);
            return;
        }
        age++;
        if (previews != null) previews.tick(minecraft);
        // Pending clears when the state shows the new type, after 60 ticks without it, or if the
        // type became locked; the relayout re-enables the buttons.
        if (pending != null && (state().wingType() == pending || age - requestedAt > 60
                || !unlocked(pending))) {
            pending = null;
            layout();
        }
        // Tab counts and the card set depend on the unlock mask, so a change rebuilds them.
        if (state().unlockedTypes() != ownership) {
            ownership = state().unlockedTypes();
            layout();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Closing an inspection first returns to the grid.
        if (inspected != null) {
            inspected = null;
            layout();
        } else {
            super.onClose();
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        renderTransparentBackground(graphics);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        renderBackground(graphics, mouseX, mouseY, partial);
        graphics.fill(left - 2, top - 2, left + panelWidth + 2, top + panelHeight + 2, 0xE9000000);
        graphics.fillGradient(left, top, left + panelWidth, top + panelHeight, 0xFF182633, 0xFF0D151F);
        border(graphics, left, top, panelWidth, panelHeight, 0xFF596369);
        graphics.drawString(font, inspected == null ? title : name(inspected), left + 12, top + 10, GOLD);
        WingStatePayload state = state();
        String status = state.level() == 0 ? "Level 0  |  Flight disabled"
                : "Level " + state.level() + "  |  Stamina " + (int) Math.ceil(state.stamina())
                        + "/" + (int) state.maximum();
        graphics.drawString(font, status, left + 12, top + 24, MUTED);

        if (inspected == null) {
            graphics.fill(left + 10, gridTop - 2, left + panelWidth - 10, gridBottom + 2, 0xA5081019);
            // Clips scrolled cards to the grid, so partly hidden cards are cut at its edges.
            graphics.enableScissor(left + 10, gridTop, left + panelWidth - 10, gridBottom);
            for (WingCard card : cards) card.render(graphics, mouseX, mouseY, partial);
            graphics.disableScissor();
            if (cards.isEmpty()) {
                graphics.drawCenteredString(font,
                        lockedTab ? "All wing types are unlocked." : "No wings unlocked yet.",
                        left + panelWidth / 2, gridTop + 20, MUTED);
            }
            if (maxScroll > 0) {
                int track = gridBottom - gridTop;
                // Thumb length is proportional to the visible fraction, with a minimum of 16; a
                // 300px track with maxScroll 300 gives 150.
                int thumb = Math.max(16, track * track / (track + maxScroll));
                // maxScroll is positive in this branch, so the division is defined.
                int thumbTop = gridTop + (track - thumb) * scroll / maxScroll;
                graphics.fill(left + panelWidth - 8, gridTop, left + panelWidth - 5, gridBottom, 0xFF293C48);
                graphics.fill(left + panelWidth - 8, thumbTop, left + panelWidth - 5, thumbTop + thumb, GOLD);
            }
        } else {
            graphics.drawString(font, unlocked(inspected) ? "Preview on your character" : "Locked - preview only",
                    left + 12, top + 44, unlocked(inspected) ? TEAL : MUTED);
            if (previews != null) previews.render(graphics, inspected,
                    left + 16, gridTop - 5, panelWidth - 32, gridBottom - gridTop - 6, previewYaw);
            String hint = pending != null ? "Equipping..."
                    : unlocked(inspected) ? "Drag the preview to rotate" : "Unlock this wing to equip it";
            graphics.drawCenteredString(font, hint, left + panelWidth / 2, gridBottom - 8, MUTED);
        }

        // Cards were already drawn inside the scissor; this pass renders the remaining widgets.
        for (Renderable renderable : renderables) {
            if (!(renderable instanceof WingCard)) renderable.render(graphics, mouseX, mouseY, partial);
        }
        if (inspected == null) {
            // Accent underline marks the selected tab.
            int tabWidth = Math.min(154, (panelWidth - 32) / 2);
            int selectedX = left + 12 + (lockedTab ? tabWidth + 6 : 0);
            graphics.fill(selectedX, top + 61, selectedX + tabWidth, top + 63, TEAL);
        }
    }

    private static void border(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height - 1, x + width, y + height, color);
        graphics.fill(x, y, x + 1, y + height, color);
        graphics.fill(x + width - 1, y, x + width, y + height, color);
    }

    private boolean withinGrid(double x, double y) {
        return x >= left + 10 && x < left + panelWidth - 10 && y >= gridTop && y < gridBottom;
    }

    private void positionCards() {
        for (WingCard card : cards) card.setY(card.naturalY - scroll);
    }

    private void scrollBy(double amount) {
        // The cast truncates toward zero, and the result is clamped to the range 0 to maxScroll.
        scroll = Mth.clamp((int) (scroll + amount), 0, maxScroll);
        positionCards();
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        if (inspected == null && withinGrid(x, y)) {
            // 36px per wheel notch; the sign is flipped so wheeling up scrolls up.
            scrollBy(-vertical * 36.0);
            return true;
        }
        return super.mouseScrolled(x, y, horizontal, vertical);
    }

    private void scrollToMouse(double y) {
        // The max guards against a zero-height grid; clicking at mid-track scrolls halfway.
        float fraction = Mth.clamp((float) ((y - gridTop) / Math.max(1, gridBottom - gridTop)), 0.0F, 1.0F);
        scroll = Math.round(maxScroll * fraction);
        positionCards();
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // The hit area (7px) is wider than the 3px bar drawn in render.
        if (inspected == null && maxScroll > 0 && button == 0
                && x >= left + panelWidth - 10 && x <= left + panelWidth - 3
                && y >= gridTop && y < gridBottom) {
            draggingScroll = true;
            scrollToMouse(y);
            return true;
        }
        return super.mouseClicked(x, y, button);
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        if (draggingScroll) {
            scrollToMouse(y);
            return true;
        }
        if (inspected != null && button == 0 && withinGrid(x, y)) {
            // Dragging turns the preview by 1.5 degrees per pixel.
            previewYaw = Mth.wrapDegrees(previewYaw + (float) dx * 1.5F);
            return true;
        }
        return super.mouseDragged(x, y, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        // Releasing any button ends a scrollbar drag.
        draggingScroll = false;
        return super.mouseReleased(x, y, button);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (inspected == null) {
            if (key == GLFW.GLFW_KEY_PAGE_DOWN) {
                // Scrolls by one full grid height.
                scrollBy(gridBottom - gridTop);
                return true;
            }
            if (key == GLFW.GLFW_KEY_PAGE_UP) {
                scrollBy(gridTop - gridBottom);
                return true;
            }
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public void setFocused(GuiEventListener listener) {
        super.setFocused(listener);
        // Scroll the focused card into view.
        if (listener instanceof WingCard card) {
            // Keyboard focus scrolls just far enough to bring the card fully into view.
            if (card.getY() < gridTop) scrollBy(card.getY() - gridTop);
            else if (card.getBottom() > gridBottom) scrollBy(card.getBottom() - gridBottom);
        }
    }

    private final class WingCard extends Button {
        final WingType type;
        /**
         * Unscrolled Y; the on-screen Y is naturalY minus scroll.
         */
        final int naturalY;

        WingCard(WingType type, int x, int y, int width) {
            // A primary click equips, or opens the preview for a locked type through equip.
            super(x, y, width, CARD_HEIGHT, WingSelectionScreen.name(type), b -> equip(type), DEFAULT_NARRATION);
            this.type = type;
            naturalY = y;
            setTooltip(Tooltip.create(Component.literal(unlocked(type)
                    ? "Click to equip. Right-click for a larger preview."
                    : "Click to preview. Unlock this wing to equip it.")));
        }

        @Override
        protected boolean clicked(double x, double y) {
            // Clicks outside the grid are ignored, so cards scrolled under the tabs or footer
            // cannot be hit.
            return withinGrid(x, y) && super.clicked(x, y);
        }

        @Override
        public boolean mouseClicked(double x, double y, int button) {
            // Right-click opens the larger preview.
            if (button == 1 && clicked(x, y)) {
                inspect(type);
                return true;
            }
            return super.mouseClicked(x, y, button);
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
            // Hover is cleared outside the grid, so clipped parts of a card never highlight.
            isHovered = isHovered && withinGrid(mouseX, mouseY);
            // Cards wholly outside the grid are not drawn.
            if (getBottom() <= gridTop || getY() >= gridBottom) return;
            boolean equipped = state().wingType() == type;
            boolean owned = unlocked(type);
            int accent = equipped ? TEAL : owned ? GOLD : 0xFF687885;
            graphics.fillGradient(getX(), getY(), getRight(), getBottom(),
                    isHoveredOrFocused() ? 0xFF304754 : 0xFF22313E, 0xFF111D29);
            border(graphics, getX(), getY(), getWidth(), getHeight(),
                    isHoveredOrFocused() ? 0xFFECE0BF : accent);
            graphics.drawCenteredString(font, getMessage(), getX() + getWidth() / 2, getY() + 7,
                    owned ? 0xFFF0E5CB : 0xFFCCD4DE);
            // The preview leaves 19px at the top for the name and 19px at the bottom for the
            // label.
            if (previews != null) previews.render(graphics, type,
                    getX() + 3, getY() + 19, getWidth() - 6, getHeight() - 38, 0.0F);
            String label = pending == type ? "Equipping..." : equipped ? "Equipped"
                    : owned ? "Click to equip" : "Locked - preview";
            graphics.drawCenteredString(font, label, getX() + getWidth() / 2, getBottom() - 14, accent);
        }
    }
}
