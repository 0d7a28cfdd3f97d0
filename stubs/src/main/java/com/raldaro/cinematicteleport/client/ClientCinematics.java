// Stand-in for the optional teleport mod's ClientCinematics: the client's teleport sessions. Each
// frame a session spreads the chosen wings over 20 ticks and draws them through the registered
// renderer; it keeps what its last frame drew so that it can be shown.
package com.raldaro.cinematicteleport.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public final class ClientCinematics {
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private ClientCinematics() {}

    public static final class Session {
        public final UUID player;
        public final String wings;
        public int age;
        /** What the last frame drew: its pose, the vertices per render type and their box (blocks). */
        public TeleportWingVisuals.WingPose lastPose;
        public Map<RenderType, Integer> drawn = Map.of();
        public float[] size = new float[3];

        Session(UUID player, String wings) {
            this.player = player;
            this.wings = wings;
        }

        public TeleportWingVisuals.WingPose pose(float partial) {
            float spread = Math.min(1.0F, (age + partial) / 20.0F);
            return new TeleportWingVisuals.WingPose(spread, Math.min(1.0F, 0.25F + spread));
        }

        @Override
        public String toString() {
            if (lastPose == null) return "\"" + wings + "\" frames=" + age + " nothing drawn";
            return String.format(Locale.ROOT, "\"%s\" frames=%d spread=%.2f alpha=%.2f %s size=%.2fx%.2fx%.2f", wings, age,
                    lastPose.wingSpread(), lastPose.wingAlpha(), drawn, size[0], size[1], size[2]);
        }
    }

    public static Session session(UUID player) { return SESSIONS.get(player); }

    public static void start(UUID player, String wings) { SESSIONS.put(player, new Session(player, wings)); }

    /** Ends the player's session and returns it (null when none ran). */
    public static Session stop(UUID player) { return SESSIONS.remove(player); }

    /** Advances every session by one tick. */
    public static void tick() {
        for (Session session : SESSIONS.values()) session.age++;
    }

    /** Draws every session's wings into the frame; returns how many were drawn. */
    public static int render(MultiBufferSource buffers, float partial) {
        int drawn = 0;
        for (Session session : SESSIONS.values()) {
            if (TeleportWingVisuals.renderer() == null || session.wings.isEmpty()) continue;
            Map<RenderType, Integer> before = buffers instanceof MultiBufferSource.BufferSource source ? source.counts() : Map.of();
            session.lastPose = session.pose(partial);
            TeleportWingVisuals.renderer().render(session.wings, new PoseStack(), buffers, LightTexture.FULL_BRIGHT,
                    session.lastPose, session.age + partial);
            if (buffers instanceof MultiBufferSource.BufferSource source) record(session, source, before);
            drawn++;
        }
        return drawn;
    }

    /** Keeps the vertices the session added to the frame's buffers since {@code before}. */
    private static void record(Session session, MultiBufferSource.BufferSource source, Map<RenderType, Integer> before) {
        Map<RenderType, Integer> added = new LinkedHashMap<>();
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}, max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        source.counts().forEach((type, count) -> {
            int from = before.getOrDefault(type, 0);
            if (count <= from) return;
            added.put(type, count - from);
            List<float[]> positions = source.positions(type);
            for (float[] point : positions.subList(from, count)) {
                for (int i = 0; i < 3; i++) {
                    min[i] = Math.min(min[i], point[i]);
                    max[i] = Math.max(max[i], point[i]);
                }
            }
        });
        session.drawn = added;
        session.size = added.isEmpty() ? new float[3] : new float[] {max[0] - min[0], max[1] - min[1], max[2] - min[2]};
    }
}
