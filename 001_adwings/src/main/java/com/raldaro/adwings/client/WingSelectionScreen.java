/*
 * Shows the player's wing types as a scrollable grid of preview cards, split into unlocked and
 * locked tabs and filtered by an age label. A detail view previews one type larger and can request
 * equipping it. The state shown is the live local wing view when it belongs to the same player,
 * otherwise the payload the screen opened with. Equipping sends a WingEquipPayload and marks the
 * type pending until the state shows it equipped, it is no longer unlocked, or more than 60 ticks
 * pass. Changes of tab, filter, inspection, pending request or unlock mask rebuild every widget
 * through layout().
 */
package com.raldaro.adwings.client;

import com.raldaro.adwings.WingEquipPayload;
import com.raldaro.adwings.WingStatePayload;
import com.raldaro.adwings.WingType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class WingSelectionScreen extends Screen {
    /**
     * Card height and gap set both the grid placement and the scroll range.
     */
    private static final int CARD_HEIGHT = 104, GAP = 6, GOLD = 0xFFE5C481, TEAL = 0xFF72D9CC, MUTED = 0xFFA0ADB8;
    private final WingStatePayload initial;
    private final List<WingCard> cards = new ArrayList<>();
    private WingPreviewRenderer previews;
    private boolean lockedTab, draggingScroll;
    private WingType inspected, pending;
    /**
     * age counts screen ticks; requestedAt is the age when the pending equip was sent.
     */
    private int left, top, panelWidth, panelHeight, gridTop, gridBottom, scroll, maxScroll, age, requestedAt;
    /**
     * The last unlock mask seen; tick compares it each tick and rebuilds the grid when it changes.
     */
    private long ownership;
    private int ageFilter;
    /**
     * Index 0 turns filtering off. Other entries must equal WingType.age() exactly for a type to
     * show.
     */
    private static final String[] AGES = {"All ages", "Original", "Primitive Age", "Andesite Age", "Brass Age"};
    private float previewYaw;

    public WingSelectionScreen(WingStatePayload initial) { super(Component.literal("Your wings")); this.initial = initial; }

    public WingStatePayload state() {
        WingViews.View local = WingViews.local();
        // Falls back to the opening payload when there is no local view or the view belongs to
        // another player.
        return local != null && local.state.playerId().equals(initial.playerId()) ? local.state : initial;
    }

    private boolean unlocked(WingType type) { return state().unlocked(type); }

    private static Component name(WingType type) { return Component.literal(type.displayName()); }

    @Override protected void init() {
        panelWidth = Math.min(680, width - 16);
        panelHeight = Math.min(480, height - 16);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        gridTop = top + 90; gridBottom = top + panelHeight - 32;
        // Built once and kept when init runs again, for example on a resize. It needs a player
        // because the preview copies one.
        if (previews == null && minecraft.player != null) previews = new WingPreviewRenderer(minecraft);
        ownership = state().unlockedMask();
        layout();
    }

    private void layout() {
        clearWidgets();
        cards.clear();
        setFocused(null);
        int footer = top + panelHeight - 25;
        if (inspected == null) {
            // The unlocked count is the number of set bits in the mask; the locked count is all
            // types minus that.
            int owned = Long.bitCount(state().unlockedMask());
            int tabWidth = Math.min(154, (panelWidth - 32) / 2);
            Button ownedButton = addRenderableWidget(Button.builder(Component.literal("Unlocked (" + owned + ")"), b -> tab(false)).bounds(left + 12, top + 40, tabWidth, 20).build());
            Button lockedButton = addRenderableWidget(Button.builder(Component.literal("Locked (" + (WingType.values().length - owned) + ")"), b -> tab(true)).bounds(left + 18 + tabWidth, top + 40, tabWidth, 20).build());
            // The button for the current tab is disabled, so only the other tab can be pressed.
            ownedButton.active = lockedTab; lockedButton.active = !lockedTab;
            // Cycles through the labels and wraps back to All. Scroll resets because the grid's
            // height changes.
            addRenderableWidget(Button.builder(Component.literal("Age: " + AGES[ageFilter]), b -> { ageFilter = (ageFilter + 1) % AGES.length; scroll = 0; layout(); }).bounds(left + 12, top + 65, panelWidth - 24, 20).build());
            List<WingType> types = Arrays.stream(WingType.values()).filter(t -> unlocked(t) != lockedTab).filter(t -> ageFilter == 0 || t.age().equals(AGES[ageFilter])).toList();
            // About one column per 106 pixels, clamped to 2..5. Example: a panel of 680 gives
            // 646/106 = 6, clamped to 5, and card width (646 - 24)/5 = 124.
            int columns = Mth.clamp((panelWidth - 34) / 106, 2, 5);
            int cardWidth = (panelWidth - 34 - (columns - 1) * GAP) / columns;
            int rows = (types.size() + columns - 1) / columns;
            // Content height minus visible height, or zero when everything fits. Seven rows need
            // 7*110 - 6 = 764 pixels.
            maxScroll = Math.max(0, rows * (CARD_HEIGHT + GAP) - GAP - (gridBottom - gridTop));
            // Clamped because a tab or filter change can shrink the range below the old scroll.
            scroll = Mth.clamp(scroll, 0, maxScroll);
            for (int i = 0; i < types.size(); i++) {
                // Each card keeps its unscrolled y as naturalY; positionCards subtracts scroll
                // from it.
                WingCard card = new WingCard(types.get(i), left + 12 + i % columns * (cardWidth + GAP), gridTop + i / columns * (CARD_HEIGHT + GAP), cardWidth);
                cards.add(card); addRenderableWidget(card);
            }
            positionCards();
            addRenderableWidget(Button.builder(Component.literal("Up"), b -> scrollBy(-CARD_HEIGHT)).bounds(left + 12, footer, 38, 20).build()).active = maxScroll > 0;
            addRenderableWidget(Button.builder(Component.literal("Down"), b -> scrollBy(CARD_HEIGHT)).bounds(left + 54, footer, 42, 20).build()).active = maxScroll > 0;
        } else {
            addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose()).bounds(left + 12, footer, 60, 20).build());
            Button equip = addRenderableWidget(Button.builder(Component.literal(unlocked(inspected) ? (state().wingType() == inspected ? "Equipped" : "Equip") : "Locked"), b -> equip(inspected)).bounds(left + panelWidth - 96, footer, 84, 20).build());
            // Disabled while any request is pending, so a second wing can't be requested before
            // the first settles.
            equip.active = unlocked(inspected) && state().wingType() != inspected && pending == null;
            addRenderableWidget(Button.builder(Component.literal("Rotate"), b -> previewYaw = Mth.wrapDegrees(previewYaw + 45)).bounds(left + panelWidth / 2 - 32, footer, 64, 20).build());
        }
        if (inspected == null) {
            addRenderableWidget(Button.builder(Component.literal("Config"), b -> minecraft.setScreen(new WingsConfigScreen(this))).bounds(left + panelWidth - 138, footer, 60, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose()).bounds(left + panelWidth - 72, footer, 60, 20).build());
        }
    }

    private void tab(boolean locked) { lockedTab = locked; scroll = 0; layout(); }

    private void inspect(WingType type) { inspected = type; previewYaw = 0; layout(); }

    private void equip(WingType type) {
        if (!unlocked(type)) { inspect(type); return; }
        // A request already in flight for this wing is not sent again.
        if (state().wingType() == type || pending == type) return;
        pending = type; requestedAt = age;
        PacketDistributor.sendToServer(new WingEquipPayload(type));
    }

    @Override public void tick() {
        // Closes when the world goes away, since the state and previews need a player and a level.
        if (minecraft.player == null || minecraft.level == null) { minecraft.setScreen(null); return; }
        age++;
        if (previews != null) previews.tick(minecraft);
        // Pending clears once the state shows the type equipped, after more than 60 ticks, or if
        // the type is no longer unlocked. The relayout re-enables the equip button.
        if (pending != null && (state().wingType() == pending || age - requestedAt > 60 || !unlocked(pending))) { pending = null; layout(); }
        if (state().unlockedMask() != ownership) { ownership = state().unlockedMask(); layout(); }
    }

    @Override public boolean isPauseScreen() { return false; }

    /**
     * Escape and Back leave the detail view first; only the grid view closes the screen.
     */
    @Override public void onClose() { if (inspected != null) { inspected = null; layout(); } else super.onClose(); }

    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partial) { renderTransparentBackground(graphics); }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        renderBackground(graphics, mouseX, mouseY, partial);
        graphics.fill(left - 2, top - 2, left + panelWidth + 2, top + panelHeight + 2, 0xE9000000);
        graphics.fillGradient(left, top, left + panelWidth, top + panelHeight, 0xFF182633, 0xFF0D151F);
        border(graphics, left, top, panelWidth, panelHeight, 0xFF596369);
        graphics.drawString(font, inspected == null ? title : name(inspected), left + 12, top + 10, GOLD);
        WingStatePayload state = state();
        // Level 0 shows flight disabled instead of stamina. Stamina rounds up, so a partial point
        // never shows as the lower number.
        String status = state.level() == 0 ? "Level 0  |  Flight disabled" : "Level " + state.level() + "  |  Stamina " + (int) Math.ceil(state.stamina()) + "/" + (int) state.maximum();
        graphics.drawString(font, status, left + 12, top + 24, MUTED);
        if (inspected == null) {
            graphics.fill(left + 10, gridTop - 2, left + panelWidth - 10, gridBottom + 2, 0xA5081019);
            graphics.enableScissor(left + 10, gridTop, left + panelWidth - 10, gridBottom);
            // Cards are drawn here inside the grid scissor and skipped by the general loop below,
            // so they are clipped and the buttons are not.
            for (WingCard card : cards) card.render(graphics, mouseX, mouseY, partial);
            graphics.disableScissor();
            if (cards.isEmpty()) graphics.drawCenteredString(font, lockedTab ? "No locked wings in this group." : "No unlocked wings in this group.", left + panelWidth / 2, gridTop + 20, MUTED);
            if (maxScroll > 0) {
                // Thumb length is track²/(track + maxScroll), at least 16. For track 358 and
                // maxScroll 406, that is 128164/764 = 167. Its top moves through the remaining
                // track in proportion to scroll.
                int track = gridBottom - gridTop, thumb = Math.max(16, track * track / (track + maxScroll)), thumbTop = gridTop + (track - thumb) * scroll / maxScroll;
                graphics.fill(left + panelWidth - 8, gridTop, left + panelWidth - 5, gridBottom, 0xFF293C48);
                graphics.fill(left + panelWidth - 8, thumbTop, left + panelWidth - 5, thumbTop + thumb, GOLD);
            }
        } else {
            graphics.drawString(font, unlocked(inspected) ? "Preview on your character" : "Locked - preview only", left + 12, top + 44, unlocked(inspected) ? TEAL : MUTED);
            if (previews != null) previews.render(graphics, inspected, left + 16, gridTop - 5, panelWidth - 32, gridBottom - gridTop - 6, previewYaw);
            String hint = pending != null ? "Equipping..." : unlocked(inspected) ? "Drag the preview to rotate" : "Unlock this wing to equip it";
            graphics.drawCenteredString(font, hint, left + panelWidth / 2, gridBottom - 8, MUTED);
        }
        for (Renderable renderable : renderables) if (!(renderable instanceof WingCard)) renderable.render(graphics, mouseX, mouseY, partial);
        // The underline marks the active tab. It repeats layout's tab-width formula, so both must
        // change together.
        if (inspected == null) { int tabWidth = Math.min(154, (panelWidth - 32) / 2), selectedX = left + 12 + (lockedTab ? tabWidth + 6 : 0); graphics.fill(selectedX, top + 61, selectedX + tabWidth, top + 63, TEAL); }
    }

    private static void border(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 1, color); graphics.fill(x, y + height - 1, x + width, y + height, color);
        graphics.fill(x, y, x + 1, y + height, color); graphics.fill(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * The grid rectangle inside a 10-pixel inset. It limits clicks, hover and scrolling to the
     * visible cards.
     */
    private boolean withinGrid(double x, double y) { return x >= left + 10 && x < left + panelWidth - 10 && y >= gridTop && y < gridBottom; }

    private void positionCards() { for (WingCard card : cards) card.setY(card.naturalY - scroll); }

    /**
     * Clamps to 0..maxScroll and moves every card; the cast truncates fractional amounts.
     */
    private void scrollBy(double amount) { scroll = Mth.clamp((int) (scroll + amount), 0, maxScroll); positionCards(); }

    @Override public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // Each wheel step moves 36 pixels. Positive vertical means up, so it is negated.
        if (inspected == null && withinGrid(x, y)) { scrollBy(-vertical * 36); return true; } return super.mouseScrolled(x, y, horizontal, vertical);
    }

    /**
     * Maps the cursor's place along the grid height to a scroll fraction. max(1, ...) avoids
     * dividing by zero on a zero-height grid.
     */
    private void scrollToMouse(double y) { float fraction = Mth.clamp((float) ((y - gridTop) / Math.max(1, gridBottom - gridTop)), 0, 1); scroll = Math.round(maxScroll * fraction); positionCards(); }

    @Override public boolean mouseClicked(double x, double y, int button) {
        // A left click in the strip right of the grid starts a thumb drag and jumps to the click
        // point; mouseReleased ends it.
        if (inspected == null && maxScroll > 0 && button == 0 && x >= left + panelWidth - 10 && x <= left + panelWidth - 3 && y >= gridTop && y < gridBottom) { draggingScroll = true; scrollToMouse(y); return true; }
        return super.mouseClicked(x, y, button);
    }

    @Override public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        if (draggingScroll) { scrollToMouse(y); return true; }
        // In the detail view, dragging rotates the preview 1.5 degrees per pixel, wrapped to
        // -180..180.
        if (inspected != null && button == 0 && withinGrid(x, y)) { previewYaw = Mth.wrapDegrees(previewYaw + (float) dx * 1.5F); return true; }
        return super.mouseDragged(x, y, button, dx, dy);
    }

    @Override public boolean mouseReleased(double x, double y, int button) { draggingScroll = false; return super.mouseReleased(x, y, button); }

    @Override public boolean keyPressed(int key, int scan, int modifiers) {
        // Page keys move by one visible grid height.
        if (inspected == null) { if (key == GLFW.GLFW_KEY_PAGE_DOWN) { scrollBy(gridBottom - gridTop); return true; } if (key == GLFW.GLFW_KEY_PAGE_UP) { scrollBy(gridTop - gridBottom); return true; } }
        return super.keyPressed(key, scan, modifiers);
    }

    /**
     * Keyboard focus on a card scrolls just enough to bring it fully inside the grid.
     */
    @Override public void setFocused(GuiEventListener listener) {
        super.setFocused(listener);
        if (listener instanceof WingCard card) {
            if (card.getY() < gridTop) scrollBy(card.getY() - gridTop);
            else if (card.getBottom() > gridBottom) scrollBy(card.getBottom() - gridBottom);
        }
    }

    /**
     * A press equips the type, or opens the detail view when the type is locked.
     */
    private final class WingCard extends Button {
        final WingType type;
        final int naturalY;

        WingCard(WingType type, int x, int y, int width) {
            super(x, y, width, CARD_HEIGHT, name(type), b -> equip(type), DEFAULT_NARRATION);
            this.type = type; naturalY = y;
            setTooltip(Tooltip.create(Component.literal(unlocked(type) ? type.age() + " | Click to equip. Right-click for a larger preview." : type.age() + " | Click to preview. Unlock this wing to equip it.")));
        }

        /**
         * Clicks outside the visible grid don't count, so cards scrolled under the header or
         * footer can't be pressed.
         */
        @Override protected boolean clicked(double x, double y) { return withinGrid(x, y) && super.clicked(x, y); }

        @Override public boolean mouseClicked(double x, double y, int button) {
            // Right-click opens the detail view for any type, locked or not.
            if (button == 1 && clicked(x, y)) { inspect(type); return true; }
            return super.mouseClicked(x, y, button);
        }

        @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
            // Hover is cleared outside the grid, so parts scrolled out of view don't highlight.
            isHovered = isHovered && withinGrid(mouseX, mouseY);
            // Cards lying wholly outside the grid draw nothing.
            if (getBottom() <= gridTop || getY() >= gridBottom) return;
            boolean equipped = state().wingType() == type, owned = unlocked(type);
            int accent = equipped ? TEAL : owned ? GOLD : 0xFF687885;
            graphics.fillGradient(getX(), getY(), getRight(), getBottom(), isHoveredOrFocused() ? 0xFF304754 : 0xFF22313E, 0xFF111D29);
            border(graphics, getX(), getY(), getWidth(), getHeight(), isHoveredOrFocused() ? 0xFFECE0BF : accent);
            List<FormattedCharSequence> labelName = font.split(getMessage(), getWidth() - 8);
            for (int line = 0; line < Math.min(2, labelName.size()); line++) graphics.drawCenteredString(font, labelName.get(line), getX() + getWidth() / 2, getY() + 5 + line * 9, owned ? 0xFFF0E5CB : 0xFFCCD4DE);
            // Card previews use yaw 0 and fill the space between the name lines and the status
            // label.
            if (previews != null) previews.render(graphics, type, getX() + 3, getY() + 25, getWidth() - 6, getHeight() - 44, 0);
            String label = pending == type ? "Equipping..." : equipped ? "Equipped" : owned ? "Click to equip" : "Locked - preview";
            graphics.drawCenteredString(font, label, getX() + getWidth() / 2, getBottom() - 14, accent);
        }
    }
}
