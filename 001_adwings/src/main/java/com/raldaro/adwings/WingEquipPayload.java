/*
 * Sends one wing type to equip under the adwings:equip id, using the buffer's enum write and read
 * calls.
 */
package com.raldaro.adwings;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Request to equip a wing type. */
public record WingEquipPayload(WingType wingType) implements CustomPacketPayload {
    public static final Type<WingEquipPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("adwings", "equip"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WingEquipPayload> CODEC =
            new StreamCodec<>() {
                @Override public WingEquipPayload decode(RegistryFriendlyByteBuf buffer) {
                    // The type travels by its position in WingType's declaration order, so both
                    // sides need the same constant order to decode the same type.
                    return new WingEquipPayload(buffer.readEnum(WingType.class));
                }
                @Override public void encode(RegistryFriendlyByteBuf buffer, WingEquipPayload payload) {
                    buffer.writeEnum(payload.wingType);
                }
            };
    @Override public Type<WingEquipPayload> type() { return TYPE; }
}
