/*
 * Entry point that creates the config folder, registers the config, and routes server events to
 * the shared WingsService in FLIGHT. Login and respawn both call login. Logout and the original
 * entity of a clone call logout. A dimension change only closes flight. Tracking syncs the
 * subject's state to the new viewer, and fall damage is cancelled while the service protects the
 * player. On shutdown, stop runs while the server is still alive, and the stopped event clears the
 * service and the WingsData cache so a later server in the same process starts fresh.
 */
package com.raldaro.adwings;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@Mod(WingsMod.MOD_ID)
public final class WingsMod {
	public static final String MOD_ID = "adwings";
	public static final Logger LOG = LogUtils.getLogger();
	public static final WingsService FLIGHT = new WingsService();

	public WingsMod(IEventBus modBus, ModContainer container) throws IOException {
		// The folder must exist before registerConfig points a file at it.
		Files.createDirectories(FMLPaths.CONFIGDIR.get().resolve("ADCustom/ADCustom_Wings"));
		container.registerConfig(ModConfig.Type.COMMON, WingsConfig.SPEC, "ADCustom/ADCustom_Wings/server.toml");
		TeleportCompat.register();
		modBus.addListener(WingsNetwork::register);
		NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> WingsCommands.register(event.getDispatcher()));
		NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> FLIGHT.tick(event.getServer()));
		NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
			if (event.getEntity() instanceof ServerPlayer player) FLIGHT.login(player);
		});
		NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
			if (event.getEntity() instanceof ServerPlayer player) FLIGHT.logout(player);
		});
		NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent event) -> {
			if (event.getEntity() instanceof ServerPlayer player) FLIGHT.login(player);
		});
		NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent event) -> {
			if (event.getEntity() instanceof ServerPlayer player) FLIGHT.close(player);
		});
		NeoForge.EVENT_BUS.addListener((PlayerEvent.Clone event) -> {
			// Clone carries the old entity being replaced; calling logout on it releases that
			// entity's state, and the respawn listener then calls login for the new one.
			if (event.getOriginal() instanceof ServerPlayer player) FLIGHT.logout(player);
		});
		NeoForge.EVENT_BUS.addListener((PlayerEvent.StartTracking event) -> {
			if (event.getEntity() instanceof ServerPlayer viewer
					&& event.getTarget() instanceof ServerPlayer subject)
				FLIGHT.syncTo(viewer, subject);
		});
		NeoForge.EVENT_BUS.addListener((LivingFallEvent event) -> {
			if (event.getEntity() instanceof ServerPlayer player && FLIGHT.protectsFall(player)) {
				// Cancelling alone leaves fallDistance in place, so it is also reset to stop the
				// built-up distance from applying on a later landing.
				event.setCanceled(true);
				player.fallDistance = 0;
			}
		});
		NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> FLIGHT.stop(event.getServer()));
		NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> {
			FLIGHT.clear();
			WingsData.clearCache();
		});
	}
}
