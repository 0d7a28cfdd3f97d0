// Stand-in for Minecraft 1.21.1's PlayerList: joining, leaving, respawning, tracking and player
// data files (playerdata/UUID.dat).
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.protocol.game.ClientboundAddPlayerPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    private Path dataFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getStringUUID() + ".dat");
    }

    /** Loads the player's saved data, puts it on the ground of its level and posts the login. */
    public void placeNewPlayer(ServerPlayer player) {
        // New players start at a fixed spot on the flat ground here, while the game puts a player
        // with no saved data at the level's spawn point.
        player.setPos(0.5, Level.GROUND_Y, 0.5);
        player.setOnGround(true);
        Path file = dataFile(player);
        if (Files.exists(file)) {
            try {
                player.load(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
            } catch (IOException error) {
                // A failed read throws here, while the game logs the failure and places the player
                // without the saved data.
                throw new UncheckedIOException(error);
            }
        }
        addToLevel(player);
        sendPlayerPermissionLevel(player);
        player.onUpdateAbilities();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        startTracking(player);
    }

    private void addToLevel(ServerPlayer player) {
        players.add(player);
        player.serverLevel().players().add(player);
    }

    /** Every two players in one level see each other. */
    private void startTracking(ServerPlayer player) {
        // Tracking goes by level alone here, with no distance check, while the game's chunk map
        // tracks only within a range.
        for (ServerPlayer other : List.copyOf(player.serverLevel().players())) {
            if (other == player) continue;
            if (other.connection != null) other.connection.send(new ClientboundAddPlayerPacket(player));
            if (player.connection != null) player.connection.send(new ClientboundAddPlayerPacket(other));
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, player));
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
        }
    }

    /** The players that see this one: the others in its level. */
    public List<ServerPlayer> trackers(ServerPlayer player) {
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer other : player.serverLevel().players()) if (other != player) result.add(other);
        return result;
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        players.remove(player);
        player.serverLevel().players().remove(player);
        for (ServerPlayer other : trackers(player))
            if (other.connection != null) other.connection.send(new ClientboundRemoveEntitiesPacket(player.getUUID()));
        if (player.connection != null) player.connection.disconnect();
    }

    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) remove(player);
    }

    /** Replaces a dead or returning player by a new entity, as the game does on respawn. */
    public ServerPlayer respawn(ServerPlayer original) {
        // The new entity always goes to the overworld here, while the game uses the player's
        // respawn dimension and position.
        ServerPlayer fresh = new ServerPlayer(server, server.overworld(), original.getGameProfile());
        fresh.connection = original.connection;
        if (fresh.connection != null) fresh.connection.player = fresh;
        fresh.restoreFrom(original);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, original, !original.isAlive()));
        players.remove(original);
        original.serverLevel().players().remove(original);
        original.discard();
        fresh.setPos(0.5, Level.GROUND_Y, 0.5);
        fresh.setOnGround(true);
        addToLevel(fresh);
        if (fresh.connection != null) fresh.connection.send(new ClientboundPlayerPositionPacket(fresh.getX(), fresh.getY(), fresh.getZ()));
        fresh.onUpdateAbilities();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        return fresh;
    }

    public void sendPlayerPermissionLevel(ServerPlayer player) {
        if (player.connection != null)
            player.connection.send(new ClientboundEntityEventPacket(player, (byte) (24 + Math.min(4, player.getPermissionLevel()))));
    }

    public void tick() {
        for (ServerPlayer player : List.copyOf(players)) {
            player.tick();
            for (ServerPlayer other : trackers(player))
                if (other.connection != null) other.connection.send(new ClientboundTeleportEntityPacket(player));
        }
    }

    public void save(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        player.saveWithoutId(tag);
        try {
            Path file = dataFile(player);
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(tag, file);
        } catch (IOException error) {
            // A failed write throws here, while the game logs the failure and goes on.
            throw new UncheckedIOException(error);
        }
    }

    public void saveAll() {
        for (ServerPlayer player : players) save(player);
    }
}
