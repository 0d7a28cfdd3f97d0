package com.raldaro.adwings;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Wing state snapshot for the wing menu. */
public record WingMenuPayload(WingStatePayload state) implements CustomPacketPayload {
    public static final Type<WingMenuPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("adwings", "menu"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WingMenuPayload> CODEC = new StreamCodec<>() {
        // The body is exactly a WingStatePayload encoding with nothing added, so any change to
        // that codec changes this packet's wire format too.
        @Override public WingMenuPayload decode(RegistryFriendlyByteBuf buf) { return new WingMenuPayload(WingStatePayload.CODEC.decode(buf)); }
        @Override public void encode(RegistryFriendlyByteBuf buf, WingMenuPayload value) { WingStatePayload.CODEC.encode(buf, value.state); }
    };
    @Override public Type<WingMenuPayload> type() { return TYPE; }
}
