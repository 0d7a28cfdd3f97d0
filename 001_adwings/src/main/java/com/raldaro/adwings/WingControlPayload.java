package com.raldaro.adwings;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client wing control input. */
public record WingControlPayload(Action action, boolean forward, boolean sprint,
        float forwardAmount, float strafeAmount) implements CustomPacketPayload {
    public enum Action { TOGGLE, INPUT }
    public WingControlPayload(Action action, boolean forward, boolean sprint) {
        // Digital form: the forward key becomes a full amount of 1 or 0, and strafe is 0.
        this(action, forward, sprint, forward ? 1.0F : 0.0F, 0.0F);
    }
    public WingControlPayload {
        // The amounts pass through FlightVector.axis before the flag is derived, so the flag
        // follows the processed value, not the raw one.
        forwardAmount = FlightVector.axis(forwardAmount); strafeAmount = FlightVector.axis(strafeAmount);
        // The forward flag is derived from the analogue forward amount.
        forward = forwardAmount > 0.1F;
    }
    public static final Type<WingControlPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("adwings", "control"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WingControlPayload> CODEC = new StreamCodec<>() {
        // The decoded forward boolean is discarded because the constructor recomputes it. It is
        // read only to stay aligned with encode.
        @Override public WingControlPayload decode(RegistryFriendlyByteBuf buf) { return new WingControlPayload(buf.readEnum(Action.class), buf.readBoolean(), buf.readBoolean(), buf.readFloat(), buf.readFloat()); }
        // Field order must mirror decode exactly.
        @Override public void encode(RegistryFriendlyByteBuf buf, WingControlPayload value) { buf.writeEnum(value.action); buf.writeBoolean(value.forward); buf.writeBoolean(value.sprint); buf.writeFloat(value.forwardAmount); buf.writeFloat(value.strafeAmount); }
    };
    @Override public Type<WingControlPayload> type() { return TYPE; }
}
