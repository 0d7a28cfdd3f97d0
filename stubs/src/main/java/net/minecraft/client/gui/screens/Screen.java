// Stand-in for Minecraft 1.21.1's Screen: a full-window GUI with widgets, focus, input routing, arrow-key focus and Escape to close.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    protected final List<Renderable> renderables = new ArrayList<>();
    @Nullable
    protected Minecraft minecraft;
    public int width;
    public int height;
    protected Font font;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    @Override
    public List<? extends GuiEventListener> children() { return children; }

    /**
     * Always clears and rebuilds the widgets. Minecraft calls init() only the first time, calls
     * repositionElements() on later calls, and also sets the initial focus and narration.
     */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends Renderable> T addRenderableOnly(T renderable) {
        renderables.add(renderable);
        return renderable;
    }

    protected <T extends GuiEventListener & NarratableEntry> T addWidget(T listener) {
        children.add(listener);
        return listener;
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) renderables.remove(renderable);
        children.remove(listener);
        if (getFocused() == listener) setFocused(null);
    }

    public void tick() {}

    public void added() {}

    public void removed() {}

    public boolean isPauseScreen() { return true; }

    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() { minecraft.setScreen(null); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        // Arrow keys use this stub's own nearest-widget search, and Tab does nothing. Minecraft
        // routes both Tab and the arrows through focus-navigation events.
        return switch (keyCode) {
            case GLFW.GLFW_KEY_UP -> focusTowards(0, -1);
            case GLFW.GLFW_KEY_DOWN -> focusTowards(0, 1);
            case GLFW.GLFW_KEY_LEFT -> focusTowards(-1, 0);
            case GLFW.GLFW_KEY_RIGHT -> focusTowards(1, 0);
            default -> false;
        };
    }

    /**
     * Arrow navigation: focuses the nearest active widget lying wholly past the focused one in that
     * direction (the first active widget when none is focused), preferring the one best lined up.
     */
    private boolean focusTowards(int dx, int dy) {
        AbstractWidget from = getFocused() instanceof AbstractWidget widget ? widget : null;
        AbstractWidget best = null;
        long bestScore = Long.MAX_VALUE;
        for (GuiEventListener child : children) {
            if (!(child instanceof AbstractWidget to) || to == from || !to.isActive()) continue;
            if (from == null) { best = to; break; }
            int gap = dx > 0 ? to.getX() - from.getRight() : dx < 0 ? from.getX() - to.getRight()
                    : dy > 0 ? to.getY() - from.getBottom() : from.getY() - to.getBottom();
            if (gap < 0) continue;
            int offset = dx != 0 ? Math.abs((to.getY() + to.getBottom()) - (from.getY() + from.getBottom())) / 2
                    : Math.abs((to.getX() + to.getRight()) - (from.getX() + from.getRight())) / 2;
            long score = (long) gap * 4 + offset;
            if (score < bestScore) { bestScore = score; best = to; }
        }
        if (best == null) return false;
        setFocused(best);
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : List.copyOf(renderables)) renderable.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws only the translucent gradient. Minecraft's version blurs the world and draws the menu
     * background, and shows the panorama when no level is loaded.
     */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderTransparentBackground(graphics);
    }

    public void renderTransparentBackground(GuiGraphics graphics) {
        graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }
}
