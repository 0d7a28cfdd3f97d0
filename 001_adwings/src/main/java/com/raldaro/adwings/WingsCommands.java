/*
 * Registers the /wings command tree with Brigadier. Player branches open the flight menu or a
 * settings screen, show status, list wing types and select one. Operator branches need permission
 * 2 and change wing level, access, unlocks and stamina for a set of players. Each of these edits
 * the player's WingPilot from WingsMod.FLIGHT, closes the wings when the new state forbids flight,
 * and then syncs the player. Multi-player branches return the number of players affected.
 */
package com.raldaro.adwings;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class WingsCommands {
	private WingsCommands() {
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Bare /wings opens the flight menu for a player; any non-player source gets a usage line
		// instead.
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("wings").executes(context -> {
			var entity = context.getSource().getEntity();
			if (entity instanceof ServerPlayer player) {
				WingsMod.FLIGHT.openMenu(player);
			} else context.getSource().sendSuccess(() -> Component.literal(
					"wings level <players> <0-10> | unlock <players> <type|all> | stamina set|add <players> <amount>. Players use /wings config for settings."),
					false);
			return 1;
		});
		// config and config client both open the client-scope screen; only config server needs
		// permission 2, and it requests the server scope.
		root.then(Commands.literal("config").executes(context -> {
			WingsConfigService.open(context.getSource().getPlayerOrException(), false);
			return 1;
		}).then(Commands.literal("client").executes(context -> {
			WingsConfigService.open(context.getSource().getPlayerOrException(), false);
			return 1;
		})).then(Commands.literal("server").requires(source -> source.hasPermission(2)).executes(context -> {
			WingsConfigService.open(context.getSource().getPlayerOrException(), true);
			return 1;
		})));
		root.then(Commands.literal("status").executes(context -> {
			WingPilot pilot = WingsMod.FLIGHT.pilot(context.getSource().getPlayerOrException());
			FlightSettings rules = WingsConfig.rules();
			// Stamina uses %.1f and the maximum uses %.0f, both with the root locale, so stamina
			// 12.345 of 20 prints as 12.3/20 whatever the server's language.
			context.getSource().sendSuccess(() -> Component.literal("Wing level " + pilot.level(rules)
					+ " | " + pilot.selected().id() + " | Stamina "
					+ String.format(Locale.ROOT, "%.1f/%.0f", pilot.stamina(), pilot.maximum(rules))), false);
			return 1;
		}));
		// Each loop pass registers one literal, and its lambdas capture that pass's value, so
		// enable, disable and default each keep their own action.
		for (String value : new String[] { "enable", "disable", "default" }) {
			root.then(Commands.literal(value).requires(source -> source.hasPermission(2)).then(
					Commands.argument("players", EntityArgument.players()).executes(context -> {
				Collection<ServerPlayer> players = EntityArgument.getPlayers(context, "players");
				for (ServerPlayer player : players) {
					WingPilot pilot = WingsMod.FLIGHT.pilot(player);
					FlightSettings rules = WingsConfig.rules();
					// disable sets level 0, and default passes -1 to the pilot. enable keeps a
					// higher existing level: with defaultLevel 1, a level-0 player becomes 1 while
					// a level-5 player stays at 5.
					int level = value.equals("disable") ? 0
							: value.equals("default") ? -1 : Math.max(pilot.level(rules), rules.defaultLevel());
					changeLevel(player, level);
				}
				context.getSource().sendSuccess(() -> Component.literal("Updated wing access for "
						+ players.size() + " player(s): " + value + "."), true);
				return players.size();
					})));
		}
		root.then(Commands.literal("level").requires(source -> source.hasPermission(2)).then(
				Commands.argument("players", EntityArgument.players()).then(Commands.argument("level",
						IntegerArgumentType.integer(0, 10)).executes(context -> {
					int level = IntegerArgumentType.getInteger(context, "level");
					Collection<ServerPlayer> players = EntityArgument.getPlayers(context, "players");
					for (ServerPlayer player : players) changeLevel(player, level);
					// The reported cap is computed here as level x 10, so level 7 shows max
					// stamina 70.
					context.getSource().sendSuccess(() -> Component.literal("Set " + players.size()
							+ " player(s) to wing level " + level + " (max stamina " + level * 10 + ")."), true);
					return players.size();
				}))));
		root.then(Commands.literal("types").executes(context -> {
			WingPilot pilot = WingsMod.FLIGHT.pilot(context.getSource().getPlayerOrException());
			// Lists every type in declaration order, marking each by whether the pilot's unlocked
			// set contains it.
			String list = Arrays.stream(WingType.values())
					.map(type -> type.id() + (pilot.unlocked().contains(type) ? " [unlocked]" : " [locked]"))
					.collect(Collectors.joining(", "));
			context.getSource().sendSuccess(() -> Component.literal(list + ". Select with /wings type <type>."), false);
			return 1;
		}));
		// Suggestions offer only the caller's unlocked ids, but any typed word is accepted and
		// then checked by parse and equip below.
		root.then(Commands.literal("type").then(Commands.argument("type", StringArgumentType.word())
				.suggests((context, builder) -> SharedSuggestionProvider.suggest(
						WingsMod.FLIGHT.pilot(context.getSource().getPlayerOrException()).unlocked()
								.stream().map(WingType::id), builder))
				.executes(context -> {
					var player = context.getSource().getPlayerOrException();
					WingType type;
					try {
						type = WingType.parse(StringArgumentType.getString(context, "type"));
					} catch (IllegalArgumentException error) {
						context.getSource().sendFailure(Component.literal(error.getMessage()));
						return 0;
					}
					// When equip returns false, the command sends a failure message and returns 0,
					// with no success message.
					if (!WingsMod.FLIGHT.equip(player, type)) {
						context.getSource().sendFailure(Component.literal("That wing type cannot be equipped."));
						return 0;
					}
					context.getSource().sendSuccess(() -> Component.literal("Selected " + type.id() + " wings."), false);
					return 1;
				})));
		root.then(Commands.literal("unlock").requires(source -> source.hasPermission(2)).then(
				Commands.argument("players", EntityArgument.players()).then(Commands.argument("type",
						StringArgumentType.word()).suggests((context, builder) -> SharedSuggestionProvider.suggest(
						Stream.concat(Arrays.stream(WingType.values()).map(WingType::id), Stream.of("all")), builder))
						.executes(context -> {
					String value = StringArgumentType.getString(context, "type");
					WingType[] types;
					try {
						// all unlocks every type; any other word must parse, so a bad word fails
						// before any player is touched.
						types = value.equals("all") ? WingType.values() : new WingType[] { WingType.parse(value) };
					} catch (IllegalArgumentException error) {
						context.getSource().sendFailure(Component.literal(error.getMessage()));
						return 0;
					}
					Collection<ServerPlayer> players = EntityArgument.getPlayers(context, "players");
					for (ServerPlayer player : players) {
						for (WingType type : types) WingsMod.FLIGHT.pilot(player).unlock(type);
						// One sync per player, after all the requested types are unlocked.
						WingsMod.FLIGHT.sync(player, true);
					}
					context.getSource().sendSuccess(() -> Component.literal("Unlocked " + value
							+ " wings for " + players.size() + " player(s)."), true);
					return players.size();
				}))));
		LiteralArgumentBuilder<CommandSourceStack> stamina = Commands.literal("stamina")
				.requires(source -> source.hasPermission(2));
		for (String value : new String[] { "set", "add" }) {
			// set accepts 0 to 1,000,000, while add also allows negatives down to -1,000,000 so
			// stamina can be reduced.
			stamina.then(Commands.literal(value).then(Commands.argument("players", EntityArgument.players()).then(
					Commands.argument("amount", DoubleArgumentType.doubleArg(value.equals("add") ? -1_000_000 : 0,
							1_000_000)).executes(context -> {
						Collection<ServerPlayer> players = EntityArgument.getPlayers(context, "players");
						double amount = DoubleArgumentType.getDouble(context, "amount");
						for (ServerPlayer player : players) {
							WingPilot pilot = WingsMod.FLIGHT.pilot(player);
							// The new value is passed together with the current rules. If the
							// resulting stamina is zero or below, the wings are closed before the
							// sync.
							pilot.stamina(value.equals("set") ? amount : pilot.stamina() + amount, WingsConfig.rules());
							if (pilot.stamina() <= 0) WingsMod.FLIGHT.close(player);
							WingsMod.FLIGHT.sync(player, true);
						}
						context.getSource().sendSuccess(() -> Component.literal("Updated stamina for "
								+ players.size() + " player(s), capped at each player's wing level x 10."), true);
						return players.size();
					}))));
		}
		dispatcher.register(root.then(stamina));
	}

	/**
	 * Shared by the level and access commands. It applies the level, closes the wings if the pilot
	 * is no longer allowed or has no stamina, and syncs last so the update follows any close.
	 */
	private static void changeLevel(ServerPlayer player, int level) {
		WingPilot pilot = WingsMod.FLIGHT.pilot(player);
		pilot.level(level, WingsConfig.rules());
		if (!pilot.allowed(WingsConfig.rules()) || pilot.stamina() <= 0) WingsMod.FLIGHT.close(player);
		WingsMod.FLIGHT.sync(player, true);
	}
}
