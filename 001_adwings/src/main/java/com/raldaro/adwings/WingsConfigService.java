/*
 * Answers settings-screen requests with a WingConfigPayload. Any player may open the client scope,
 * while opening or saving the server scope needs permission level 2. open lets commands build such
 * a request locally and send the reply through WingsNetwork without a client round trip.
 */
package com.raldaro.adwings;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

public final class WingsConfigService {
	private WingsConfigService() {
	}

	public static WingConfigPayload respond(ServerPlayer player, WingConfigRequestPayload request) {
		boolean operator = player.hasPermissions(2);
		// Client-scope opens skip the permission check and carry no values; they only report
		// whether the player is an operator.
		if (request.action() == WingConfigRequestPayload.Action.OPEN_CLIENT)
			return new WingConfigPayload(WingConfigPayload.Scope.CLIENT, WingConfigPayload.Result.OPEN,
					request.requestId(), operator, Map.of(), "");
		if (!operator) return denied(request.requestId());
		try {
			boolean save = request.action() == WingConfigRequestPayload.Action.SAVE_SERVER;
			// Saving passes the requested changes and the expected values to
			// ConfigSettings.server().apply and sends back the map it returns. Opening sends the
			// current snapshot instead.
			Map<String, String> values = save ? ConfigSettings.server().apply(request.changes(), request.expected())
					: ConfigSettings.server().snapshot();
			if (!player.hasPermissions(2)) return denied(request.requestId());
			return new WingConfigPayload(WingConfigPayload.Scope.SERVER,
					save ? WingConfigPayload.Result.SAVED : WingConfigPayload.Result.OPEN,
					request.requestId(), true, values, save ? "Server settings saved. Changes apply now." : "");
		} catch (IllegalArgumentException error) {
			// IllegalArgumentException messages go to the player unchanged; any other runtime
			// failure is logged and replaced by a generic message.
			return new WingConfigPayload(WingConfigPayload.Scope.SERVER, WingConfigPayload.Result.ERROR,
					request.requestId(), true, Map.of(), error.getMessage());
		} catch (RuntimeException error) {
			WingsMod.LOG.error("Could not save Wings server configuration", error);
			return new WingConfigPayload(WingConfigPayload.Scope.SERVER, WingConfigPayload.Result.ERROR,
					request.requestId(), true, Map.of(), "Could not save server settings. Check the server log.");
		}
	}

	public static WingConfigPayload denied(int requestId) {
		return new WingConfigPayload(WingConfigPayload.Scope.CLIENT, WingConfigPayload.Result.DENIED,
				requestId, false, Map.of(), "Only operators can open or change server settings.");
	}

	public static void open(ServerPlayer player, boolean server) {
		WingConfigRequestPayload.Action action = server ? WingConfigRequestPayload.Action.OPEN_SERVER
				: WingConfigRequestPayload.Action.OPEN_CLIENT;
		// Uses request id 0 with empty change and expected maps, since an open sends no edits.
		WingsNetwork.config(player, respond(player,
				new WingConfigRequestPayload(action, 0, Map.of(), Map.of())));
	}
}
