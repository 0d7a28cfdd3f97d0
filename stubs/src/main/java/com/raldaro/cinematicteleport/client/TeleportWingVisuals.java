// Stand-in for the optional teleport mod's TeleportWingVisuals: the renderer other mods register to
// draw the teleporting player's wings.
package com.raldaro.cinematicteleport.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

public final class TeleportWingVisuals {
    private static Renderer renderer;

    private TeleportWingVisuals() {}

    public static void register(Renderer wings) { renderer = wings; }

    public static Renderer renderer() { return renderer; }

    /** How far the wings have spread (0 to 1) and how opaque they are. */
    public record WingPose(float wingSpread, float wingAlpha) {}

    @FunctionalInterface
    public interface Renderer {
        void render(String type, PoseStack stack, MultiBufferSource buffers, int light, WingPose pose, float age);
    }
}
