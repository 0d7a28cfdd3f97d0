// Stand-in for Minecraft 1.21.1's MinecraftServer: the integrated server of one world folder, with
// its overworld and nether, players, commands, operators, the tick, saving and stopping.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Holds two levels, the players, commands and an operator map; ticking, saving and stopping drive
 * the player list and post NeoForge events.
 */
public class MinecraftServer implements CommandSource {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Map<UUID, Integer> operators = new HashMap<>();
    private PrintStream console = System.out;
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public int getTickCount() { return tickCount; }

    public boolean isRunning() { return running; }

    public void setConsole(PrintStream console) { this.console = console; }

    /** Operator level of a profile: the level set with setOperator, else 0. */
    public int getProfilePermissions(GameProfile profile) { return operators.getOrDefault(profile.getId(), 0); }

    public void setOperator(GameProfile profile, int level) {
        operators.put(profile.getId(), level);
        var player = playerList.getPlayer(profile.getId());
        if (player != null) playerList.sendPlayerPermissionLevel(player);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4, "Server", null, this);
    }

    @Override public void sendSystemMessage(Component message) { console.println("[console] " + message.getString()); }

    @Override public boolean acceptsSuccess() { return true; }

    @Override public boolean acceptsFailure() { return true; }

    @Override public boolean shouldInformAdmins() { return false; }

    /** One server tick: the players, then ServerTickEvent.Post. */
    public void tickServer() {
        // Only the Post event fires; NeoForge also posts ServerTickEvent.Pre before the tick.
        tickCount++;
        playerList.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Saves player data and every level's dirty saved data, as an autosave does. */
    public void saveEverything() {
        playerList.saveAll();
        // Only saved data is written, no chunks, unlike Minecraft's saveEverything.
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
    }

    public void stopServer() {
        if (!running) return;
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.saveAll();
        playerList.removeAll();
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
