// Stand-in for Minecraft 1.21.1's ScreenRectangle: an axis-aligned GUI rectangle (used for the scissor stack).
package net.minecraft.client.gui.navigation;

import org.jetbrains.annotations.Nullable;

/**
 * Stores four ints, unlike Minecraft's record of a ScreenPosition plus width and height.
 */
public record ScreenRectangle(int left, int top, int width, int height) {
    public int right() { return left + width; }

    public int bottom() { return top + height; }

    public boolean containsPoint(int x, int y) { return x >= left && x < right() && y >= top && y < bottom(); }

    public boolean overlaps(int x1, int y1, int x2, int y2) { return x1 < right() && x2 > left && y1 < bottom() && y2 > top; }

    @Nullable
    public ScreenRectangle intersection(ScreenRectangle other) {
        int l = Math.max(left, other.left), t = Math.max(top, other.top), r = Math.min(right(), other.right()), b = Math.min(bottom(), other.bottom());
        return l < r && t < b ? new ScreenRectangle(l, t, r - l, b - t) : null;
    }
}
