/*
 * Carries a settings result under the adwings:config payload type: scope, outcome, request id,
 * operator flag, a key/value map and a message. Values pass through
 * WingConfigRequestPayload.checked in the constructor, which also runs on every decode.
 */
package com.raldaro.adwings;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WingConfigPayload(
		Scope scope,
		Result result,
		int requestId,
		boolean operator,
		Map<String, String> values,
		String message) implements CustomPacketPayload {
	public enum Scope {
		CLIENT,
		SERVER
	}

	public enum Result {
		OPEN,
		SAVED,
		ERROR,
		DENIED
	}

	public static final Type<WingConfigPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("adwings", "config"));

	public WingConfigPayload {
		values = WingConfigRequestPayload.checked(values);
	}

	public static final StreamCodec<RegistryFriendlyByteBuf, WingConfigPayload> CODEC = new StreamCodec<>() {
		@Override
		public WingConfigPayload decode(RegistryFriendlyByteBuf b) {
			// Decode reads fields in exactly the order encode writes them, so changing one side
			// without the other corrupts the stream.
			return new WingConfigPayload(b.readEnum(Scope.class), b.readEnum(Result.class), b.readVarInt(),
					b.readBoolean(), WingConfigRequestPayload.readValues(b), b.readUtf(256));
		}

		@Override
		public void encode(RegistryFriendlyByteBuf b, WingConfigPayload p) {
			b.writeEnum(p.scope);
			b.writeEnum(p.result);
			b.writeVarInt(p.requestId);
			b.writeBoolean(p.operator);
			WingConfigRequestPayload.writeValues(b, p.values);
			// The message is capped at 256 characters both here and in decode.
			b.writeUtf(p.message, 256);
		}
	};

	@Override
	public Type<WingConfigPayload> type() {
		return TYPE;
	}
}
