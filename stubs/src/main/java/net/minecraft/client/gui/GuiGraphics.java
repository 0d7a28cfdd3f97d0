// Stand-in for Minecraft 1.21.1's GuiGraphics: records the texts and filled rectangles drawn (no pixels).
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Draws nothing: each fill and string becomes a rectangle or text placed through the pose matrix
 * and kept in a list, which texts() and fills() return read-only.
 */
public class GuiGraphics {
    /** A text drawn at (x, y) in GUI pixels, after the pose. */
    public record Text(String text, int x, int y, int color) {}

    /** A filled rectangle; colorTo differs from color for gradients (top to bottom). */
    public record Fill(int x1, int y1, int x2, int y2, int color, int colorTo) {}

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<ScreenRectangle> scissors = new ArrayDeque<>();
    private final List<Text> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }

    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }

    public PoseStack pose() { return pose; }

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    public void flush() { bufferSource.endBatch(); }

    public List<Text> texts() { return Collections.unmodifiableList(texts); }

    public List<Fill> fills() { return Collections.unmodifiableList(fills); }

    // ---- scissor ----

    public void enableScissor(int x1, int y1, int x2, int y2) {
        ScreenRectangle area = new ScreenRectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        ScreenRectangle outer = scissors.peek();
        if (outer != null) {
            ScreenRectangle inner = outer.intersection(area);
            area = inner != null ? inner : new ScreenRectangle(0, 0, 0, 0);
        }
        scissors.push(area);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    /** The active scissor area, or null when none is enabled. */
    @Nullable
    public ScreenRectangle scissor() { return scissors.peek(); }

    public boolean containsPointInScissor(int x, int y) {
        ScreenRectangle area = scissors.peek();
        return area == null || area.containsPoint(x, y);
    }

    private boolean visible(int x1, int y1, int x2, int y2) {
        ScreenRectangle area = scissors.peek();
        return area == null || area.overlaps(x1, y1, x2, y2);
    }

    // ---- fills ----

    public void fill(int x1, int y1, int x2, int y2, int color) { fillGradient(x1, y1, x2, y2, color, color); }

    /**
     * The z argument is ignored here, unlike Minecraft, where it sets the fill's depth.
     */
    public void fill(int x1, int y1, int x2, int y2, int z, int color) { fillGradient(x1, y1, x2, y2, color, color); }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        Vector3f a = place(x1, y1), b = place(x2, y2);
        int left = Math.round(Math.min(a.x, b.x)), right = Math.round(Math.max(a.x, b.x));
        int top = Math.round(Math.min(a.y, b.y)), bottom = Math.round(Math.max(a.y, b.y));
        // Unlike Minecraft, which clips at the pixel scissor, a fill that overlaps the active
        // scissor area at all is kept whole, and one that misses it is dropped.
        if (left == right || top == bottom || !visible(left, top, right, bottom)) return;
        fills.add(new Fill(left, top, right, bottom, colorFrom, colorTo));
    }

    // ---- text ----

    public int drawString(Font font, @Nullable String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        Vector3f at = place(x, y);
        int left = Math.round(at.x), top = Math.round(at.y), width = font.width(text);
        // The drop-shadow flag is ignored, and the string is kept whole or dropped by its bounding
        // box against the scissor, unlike Minecraft, which draws the shadow and clips pixels.
        if (visible(left, top, left + width, top + font.lineHeight)) texts.add(new Text(text, left, top, color));
        return x + width;
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, plain(text), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int centreX, int y, int color) {
        drawString(font, text, centreX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centreX, int y, int color) {
        drawString(font, text, centreX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int centreX, int y, int color) {
        drawString(font, text, centreX - font.width(text) / 2, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    private Vector3f place(int x, int y) {
        return pose.last().pose().transformPosition(new Vector3f(x, y, 0));
    }

    private static String plain(FormattedCharSequence text) {
        StringBuilder builder = new StringBuilder();
        text.accept((position, style, codePoint) -> { builder.appendCodePoint(codePoint); return true; });
        return builder.toString();
    }
}
