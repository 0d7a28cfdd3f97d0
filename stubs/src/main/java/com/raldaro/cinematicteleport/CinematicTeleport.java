// Stand-in for the optional teleport mod's main class: keeps a teleport session per player. A
// session asks which wings the player wears and plays the teleport on the player's client.
package com.raldaro.cinematicteleport;

import com.raldaro.cinematicteleport.client.ClientCinematics;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class CinematicTeleport {
    public static final String MOD_ID = "cinematicteleport";
    public static final Teleports TELEPORTS = new Teleports();

    private CinematicTeleport() {}

    public static final class Teleports {
        private final Map<UUID, String> sessions = new HashMap<>();

        public boolean active(UUID player) { return sessions.containsKey(player); }

        /** Starts a session and returns the wing id the player's client will show. */
        public String start(ServerPlayer player) {
            String wings = TeleportAppearance.equippedWings(player);
            sessions.put(player.getUUID(), wings);
            ClientCinematics.start(player.getUUID(), wings);
            return wings;
        }

        public void stop(ServerPlayer player) {
            sessions.remove(player.getUUID());
            ClientCinematics.stop(player.getUUID());
        }
    }
}
