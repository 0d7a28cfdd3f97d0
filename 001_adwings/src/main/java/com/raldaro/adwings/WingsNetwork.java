/*
 * Registers this mod's network payloads and holds the helpers that send them. Payloads sent to the
 * client go to static consumers that can be replaced and do nothing by default, so packets that
 * arrive before any are assigned are dropped. Payloads sent to the server are passed to FLIGHT or
 * WingsConfigService only when the sender is a ServerPlayer. Every send helper skips fake players,
 * because they have no connection.
 */
package com.raldaro.adwings;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class WingsNetwork {
	/**
	 * Assign a new consumer to handle incoming state; the default discards it.
	 */
	public static Consumer<WingStatePayload> clientReceiver = state -> {};
	public static Consumer<WingStatePayload> menuReceiver = state -> {};
	public static Consumer<WingConfigPayload> configReceiver = config -> {};

	private WingsNetwork() {
	}

	public static void register(RegisterPayloadHandlersEvent event) {
		// The version string both sides must share for these payloads to connect.
		PayloadRegistrar registrar = event.registrar("5");
		registrar.playToClient(WingStatePayload.TYPE, WingStatePayload.CODEC,
				(payload, context) -> clientReceiver.accept(payload));
		registrar.playToClient(WingMenuPayload.TYPE, WingMenuPayload.CODEC,
				(payload, context) -> menuReceiver.accept(payload.state()));
		registrar.playToClient(WingConfigPayload.TYPE, WingConfigPayload.CODEC,
				(payload, context) -> configReceiver.accept(payload));
		registrar.playToServer(WingConfigRequestPayload.TYPE, WingConfigRequestPayload.CODEC,
				(payload, context) -> {
					if (context.player() instanceof ServerPlayer player)
						config(player, WingsConfigService.respond(player, payload));
				});
		registrar.playToServer(WingEquipPayload.TYPE, WingEquipPayload.CODEC,
				(payload, context) -> {
					if (context.player() instanceof ServerPlayer player)
						WingsMod.FLIGHT.equip(player, payload.wingType());
				});
		registrar.playToServer(WingControlPayload.TYPE, WingControlPayload.CODEC,
				(payload, context) -> {
					if (context.player() instanceof ServerPlayer player)
						WingsMod.FLIGHT.control(player, payload);
				});
	}

	public static void owner(ServerPlayer player, WingStatePayload state) {
		if (!(player instanceof FakePlayer)) PacketDistributor.sendToPlayer(player, state);
	}

	public static void openMenu(ServerPlayer player, WingStatePayload state) {
		if (!(player instanceof FakePlayer)) PacketDistributor.sendToPlayer(player, new WingMenuPayload(state));
	}

	public static void tracking(ServerPlayer player, WingStatePayload state) {
		// Reaches every player tracking this one and also the player itself.
		if (!(player instanceof FakePlayer)) PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, state);
	}

	public static void config(ServerPlayer player, WingConfigPayload payload) {
		// Any server-scope reply to a player below permission level 2 is swapped for a denial. It
		// keeps the request id, so the client can still match the reply to its request.
		if (payload.scope() == WingConfigPayload.Scope.SERVER && !player.hasPermissions(2))
			payload = WingsConfigService.denied(payload.requestId());
		if (!(player instanceof FakePlayer)) PacketDistributor.sendToPlayer(player, payload);
	}
}
