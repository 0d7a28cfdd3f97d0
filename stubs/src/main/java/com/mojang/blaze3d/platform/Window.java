// Stand-in for Mojang's Window: a fixed 854 x 480 GUI-scaled window with no pixels.
package com.mojang.blaze3d.platform;

public class Window {
    public int getGuiScaledWidth() { return 854; }

    public int getGuiScaledHeight() { return 480; }

    public int getScreenWidth() { return 854; }

    public int getScreenHeight() { return 480; }
}
