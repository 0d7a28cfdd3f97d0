/*
 * Sets up the wings mod once per JVM and gives each test a running local game with the player Dev,
 * whose printed output can be read back in slices. The static block first points the config
 * directory at a temporary folder and registers the companion mod's client spec. It then builds
 * WingsMod and WingsClient on one shared mod bus. Each Game starts Minecraft on a world folder
 * with a print stream over its own buffer, and run feeds console lines and returns only the text
 * printed since the previous call. Opening a second Game on the same world path after closing the
 * first restarts the same save.
 */
package com.raldaro.adwings;

import com.raldaro.adwings.client.WingViews;
import com.raldaro.adwings.client.WingsClient;
import com.raldaro.cinematicteleport.CinematicTeleport;
import com.raldaro.cinematicteleport.client.ClientConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.TextConsole;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The example's start, for tests: the mod is constructed once per JVM (as NeoForge does once per
 * game), each Game is a fresh world with the local player Dev, driven through the text console.
 */
final class Game implements AutoCloseable {
    /**
     * Temporary folder that FML uses as its config directory; ScreenJobsTest reads the written
     * toml files from under it.
     */
    static final Path CONFIG;
    static final ModContainer CONTAINER;

    static {
        try {
            CONFIG = Files.createTempDirectory("adwings-config");
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        // Set before any container registers a config, so every config file created below lands in
        // the temporary folder.
        FMLPaths.CONFIGDIR.set(CONFIG);
        ModContainer companion = new ModContainer(CinematicTeleport.MOD_ID, BusBuilder.builder().build());
        ModList.get().add(CinematicTeleport.MOD_ID, companion);
        companion.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, "cinematicteleport-client.toml");
        IEventBus modBus = BusBuilder.builder().build();
        CONTAINER = new ModContainer(WingsMod.MOD_ID, modBus);
        ModList.get().add(WingsMod.MOD_ID, CONTAINER);
        try {
            // A static initializer cannot throw a checked exception, so the constructor's
            // IOException is wrapped; if this fails, the class fails to initialise and every test
            // that touches Game errors.
            new WingsMod(modBus, CONTAINER);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        // The client side is built after the server side, on the same mod bus and container.
        new WingsClient(modBus, CONTAINER);
    }

    final Path world;
    final Minecraft mc;
    final TextConsole console;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Count of characters of the decoded output that run has already returned; the next run starts
     * its slice here.
     */
    private int read;

    Game() {
        this(temporaryWorld());
    }

    Game(Path world) {
        this.world = world;
        // Autoflush makes each printed line reach the buffer at once, so run sees everything
        // printed by the lines it handled.
        mc = Minecraft.start(world, "Dev", new PrintStream(output, true, StandardCharsets.UTF_8));
        // Status text for the console; hover reads false whenever there is no local wing view yet.
        console = new TextConsole(mc, () -> "hover=" + (WingViews.local() != null && WingViews.local().state.hoverMode()));
    }

    static Path temporaryWorld() {
        try {
            return Files.createTempDirectory("adwings-world");
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** Runs the lines and returns what they printed. */
    List<String> run(String... lines) {
        for (String line : lines) console.handle(line);
        // The whole buffer is decoded on every call and cut at read, so both sides of the cut are
        // counted in the same characters. For example, if the first call printed "a\nb\n", read
        // becomes 4 and the next call returns only text after it.
        String all = output.toString(StandardCharsets.UTF_8);
        String fresh = all.substring(read);
        read = all.length();
        // Without the empty check, "".split would yield one empty line. split also drops trailing
        // empty strings, so a final newline adds no blank entry.
        return fresh.isEmpty() ? List.of() : Arrays.asList(fresh.split("\n"));
    }

    /** The single line the lines printed that starts with the prefix. */
    String line(String prefix, String... lines) {
        // reduce keeps the last matching line, and a missing line gives "", so callers' startsWith
        // or equals checks fail instead of throwing.
        return run(lines).stream().filter(text -> text.startsWith(prefix)).reduce((a, b) -> b).orElse("");
    }

    MinecraftServer server() { return mc.getSingleplayerServer(); }

    /**
     * Finds Dev's server-side player through the client player's UUID.
     */
    ServerPlayer dev() { return server().getPlayerList().getPlayer(mc.player.getUUID()); }

    WingPilot pilot() { return WingsMod.FLIGHT.pilot(dev()); }

    /** Another player, with a connection no client reads. */
    ServerPlayer join(String name) {
        // nameUUIDFromBytes is deterministic, so a given name gets the same id in every game.
        ServerPlayer player = new ServerPlayer(server(), server().overworld(),
                new GameProfile(java.util.UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        new ServerGamePacketListenerImpl(server(), player, null);
        server().getPlayerList().placeNewPlayer(player);
        return player;
    }

    @Override public void close() {
        // Stops only a server that is still running, so close is harmless after the game has
        // already stopped.
        if (mc.getSingleplayerServer().isRunning()) mc.stop();
    }
}
