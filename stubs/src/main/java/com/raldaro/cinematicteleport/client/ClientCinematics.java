// Stand-in for the optional teleport mod's ClientCinematics: the client's teleport sessions. Each
// frame a session spreads the chosen wings over 20 ticks and draws them through the registered
// renderer.
package com.raldaro.cinematicteleport.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;

public final class ClientCinematics {
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private ClientCinematics() {}

    public static final class Session {
        public final UUID player;
        public final String wings;
        public int age;

        Session(UUID player, String wings) {
            this.player = player;
            this.wings = wings;
        }

        public TeleportWingVisuals.WingPose pose(float partial) {
            float spread = Math.min(1.0F, (age + partial) / 20.0F);
            return new TeleportWingVisuals.WingPose(spread, Math.min(1.0F, 0.25F + spread));
        }
    }

    public static Session session(UUID player) { return SESSIONS.get(player); }

    public static void start(UUID player, String wings) { SESSIONS.put(player, new Session(player, wings)); }

    public static void stop(UUID player) { SESSIONS.remove(player); }

    /** Advances every session by one tick and draws its wings; returns how many were drawn. */
    public static int tickAndRender(MultiBufferSource buffers, float partial) {
        int drawn = 0;
        for (Session session : SESSIONS.values()) {
            session.age++;
            if (TeleportWingVisuals.renderer() == null || session.wings.isEmpty()) continue;
            TeleportWingVisuals.renderer().render(session.wings, new PoseStack(), buffers, LightTexture.FULL_BRIGHT,
                    session.pose(partial), session.age + partial);
            drawn++;
        }
        return drawn;
    }
}
