/*
 * Reads the command line and registers the optional cinematic teleport companion with its client
 * config. It then builds the wings mod's event bus and container and constructs WingsMod and
 * WingsClient on them. Each line of standard input goes to a TextConsole until the console returns
 * false or input ends.
 */
package com.raldaro.adwings.example;

import com.raldaro.adwings.WingsMod;
import com.raldaro.adwings.client.WingViews;
import com.raldaro.adwings.client.WingsClient;
import com.raldaro.cinematicteleport.CinematicTeleport;
import com.raldaro.cinematicteleport.client.ClientConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.TextConsole;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Loads the mod into the stand-in game as NeoForge would and lets a user play it from standard
 * input: java -jar adwings-example.jar [--world DIR] [--config DIR] [--teleport]
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        Path world = Path.of("run/world");
        boolean teleport = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                // ++i takes the next argument as the value, so a trailing --world or --config with
                // nothing after it throws ArrayIndexOutOfBoundsException.
                case "--world" -> world = Path.of(args[++i]);
                case "--config" -> FMLPaths.CONFIGDIR.set(Path.of(args[++i]));
                case "--teleport" -> teleport = true;
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        if (teleport) {
            // The companion gets its own bus and is listed in ModList before the wings mod is
            // built.
            ModContainer companion = new ModContainer(CinematicTeleport.MOD_ID, BusBuilder.builder().build());
            ModList.get().add(CinematicTeleport.MOD_ID, companion);
            companion.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, "cinematicteleport-client.toml");
        }
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(WingsMod.MOD_ID, modBus);
        ModList.get().add(WingsMod.MOD_ID, container);
        new WingsMod(modBus, container);
        new WingsClient(modBus, container);

        Minecraft minecraft = Minecraft.start(world, "Dev", System.out);
        TextConsole console = new TextConsole(minecraft, () -> {
            WingViews.View view = WingViews.local();
            // The status line shows hover=false when there is no local view.
            return "hover=" + (view != null && view.state.hoverMode());
        });
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (!console.handle(line)) return;
        }
        // End of input sends quit as if it were typed, so both ways out go through the console.
        console.handle("quit");
    }
}
