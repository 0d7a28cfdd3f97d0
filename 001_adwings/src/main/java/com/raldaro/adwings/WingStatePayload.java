package com.raldaro.adwings;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WingStatePayload(UUID playerId, boolean allowed, boolean deployed, boolean boosting,
		double stamina, double maximum, int rollRemaining, int rollDuration, float flightSpeed,
		boolean forward, int level, WingType wingType, int unlockedTypes,
		float forwardAmount, float strafeAmount) implements CustomPacketPayload {
	/**
	 * Older form with no analog input: forwardAmount becomes 1.0 when forward is true and 0.0
	 * otherwise, and strafeAmount is always 0.
	 */
	public WingStatePayload(UUID playerId, boolean allowed, boolean deployed, boolean boosting,
			double stamina, double maximum, int rollRemaining, int rollDuration, float flightSpeed,
			boolean forward, int level, WingType wingType, int unlockedTypes) {
		this(playerId, allowed, deployed, boosting, stamina, maximum, rollRemaining, rollDuration,
				flightSpeed, forward, level, wingType, unlockedTypes, forward ? 1.0F : 0.0F, 0.0F);
	}

	public static final Type<WingStatePayload> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("adwings", "state"));
	/**
	 * decode must read fields in exactly the order encode writes them. Adding, removing or
	 * reordering a field on one side only misreads every later field.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, WingStatePayload> CODEC = new StreamCodec<>() {
		@Override
		public WingStatePayload decode(RegistryFriendlyByteBuf b) {
			return new WingStatePayload(b.readUUID(), b.readBoolean(), b.readBoolean(),
					b.readBoolean(), b.readDouble(), b.readDouble(), b.readVarInt(), b.readVarInt(),
					b.readFloat(), b.readBoolean(), b.readVarInt(), b.readEnum(WingType.class), b.readVarInt(),
					b.readFloat(), b.readFloat());
		}

		@Override
		public void encode(RegistryFriendlyByteBuf b, WingStatePayload p) {
			b.writeUUID(p.playerId);
		b.writeBoolean(p.allowed);
		b.writeBoolean(p.deployed);
		b.writeBoolean(p.boosting);
			b.writeDouble(p.stamina);
			b.writeDouble(p.maximum);
			b.writeVarInt(p.rollRemaining);
			b.writeVarInt(p.rollDuration);
			b.writeFloat(p.flightSpeed);
			b.writeBoolean(p.forward);
			b.writeVarInt(p.level);
			// The enum goes over the wire by ordinal, so reordering WingType constants changes
			// which type an existing value decodes as.
			b.writeEnum(p.wingType);
			b.writeVarInt(p.unlockedTypes);
			b.writeFloat(p.forwardAmount);
			b.writeFloat(p.strafeAmount);
		}
	};

	@Override
	public Type<WingStatePayload> type() {
		return TYPE;
	}
}
