/*
 * Sends a wing control action together with forward and sprint flags and two analog axis amounts.
 * The compact constructor runs both amounts through FlightVector.axis and then sets the forward
 * flag from the resulting forward amount, so the flag passed in is thrown away.
 */
package com.raldaro.adwings;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WingControlPayload(Action action, boolean forward, boolean sprint,
                                 float forwardAmount, float strafeAmount)
        implements CustomPacketPayload {
    /**
     * Form for digital input: forward becomes an amount of 1 or 0 and strafe becomes 0, both
     * before axis processing.
     */
    public WingControlPayload(Action action, boolean forward, boolean sprint) {
        this(action, forward, sprint, forward ? 1.0F : 0.0F, 0.0F);
    }

    public WingControlPayload {
        forwardAmount = FlightVector.axis(forwardAmount);
        strafeAmount = FlightVector.axis(strafeAmount);
        // The forward flag always follows the normalized forward axis.
        forward = forwardAmount > 0.1F;
    }

    public enum Action {
        TOGGLE,
        INPUT,
        HOVER_TOGGLE
    }

    public static final Type<WingControlPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("adwings", "control"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WingControlPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public WingControlPayload decode(RegistryFriendlyByteBuf buffer) {
                    // Decoding also goes through the compact constructor, so the forward flag read
                    // from the wire is replaced by one recomputed from the received forward
                    // amount. The flag is still read so the following fields stay aligned.
                    return new WingControlPayload(
                            buffer.readEnum(Action.class), buffer.readBoolean(),
                            buffer.readBoolean(), buffer.readFloat(), buffer.readFloat());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, WingControlPayload value) {
                    buffer.writeEnum(value.action);
                    buffer.writeBoolean(value.forward);
                    buffer.writeBoolean(value.sprint);
                    buffer.writeFloat(value.forwardAmount);
                    buffer.writeFloat(value.strafeAmount);
                }
            };

    @Override
    public Type<WingControlPayload> type() {
        return TYPE;
    }
}
