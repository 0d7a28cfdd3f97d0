/*
 * Optional link to the cinematicteleport mod. PRESENT is checked once when the class loads, and
 * the nested Hooks class, which refers to that mod's types, is touched only when it is true.
 * Without the mod, every method does nothing or returns false or an empty string.
 */
package com.raldaro.adwings;

import com.raldaro.cinematicteleport.CinematicTeleport;
import com.raldaro.cinematicteleport.TeleportAppearance;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

public final class TeleportCompat {
	private static final boolean PRESENT = ModList.get().isLoaded("cinematicteleport");

	private TeleportCompat() {
	}

	public static boolean present() {
		return PRESENT;
	}

	public static void register() {
		if (PRESENT) {
			Hooks.register();
		}
	}

	public static boolean active(UUID player) {
		return PRESENT && Hooks.active(player);
	}

	public static String equippedWings(ServerPlayer player) {
		return PRESENT ? Hooks.equippedWings(player) : "";
	}

	private static final class Hooks {
		static void register() {
			TeleportAppearance.registerEquippedWings(player -> {
				// If the pilot cannot be read, an empty wing id is returned instead of letting the
				// exception escape the appearance lookup.
				try {
					return WingsMod.FLIGHT.pilot(player).selected().id();
				} catch (IllegalStateException error) {
					WingsMod.LOG.error("Cannot read equipped wings for teleport; preserving saved data", error);
					return "";
				}
			});
		}

		static boolean active(UUID player) {
			return CinematicTeleport.TELEPORTS.active(player);
		}

		static String equippedWings(ServerPlayer player) {
			return TeleportAppearance.equippedWings(player);
		}
	}
}
