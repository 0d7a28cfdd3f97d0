// Stand-in for Minecraft 1.21.1's ClientLevel: the client's copy of a dimension, its players and
// the particles spawned in it (counted).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    /** How many particles have been added, for the host to show. */
    public int particles;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override public List<AbstractClientPlayer> players() { return players; }

    public AbstractClientPlayer getPlayerByUUID(UUID id) {
        for (AbstractClientPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles++;
    }

    public void tickEntities() {
        for (AbstractClientPlayer player : List.copyOf(players)) player.tick();
    }
}
