/*
 * Packs a configuration request into a network payload: an action, a request id, and two string
 * maps holding the changes and the expected values. The compact constructor checks the size of
 * both maps and stores immutable copies of them. The codec writes the action, the id, the changes
 * and then the expected values, and reads them back in that same order.
 */
package com.raldaro.adwings;

import io.netty.handler.codec.DecoderException;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Request to open or save the wing configuration. */
public record WingConfigRequestPayload(Action action, int requestId, Map<String, String> changes,
        Map<String, String> expected) implements CustomPacketPayload {
    public enum Action { OPEN_CLIENT, OPEN_SERVER, SAVE_SERVER }
    public static final Type<WingConfigRequestPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("adwings", "config_request"));
    public WingConfigRequestPayload { changes = checked(changes); expected = checked(expected); }
    static Map<String, String> checked(Map<String, String> values) {
        // The limits are at most 32 entries, keys of up to 96 characters and values of up to 64,
        // which are the lengths the codec passes to readUtf and writeUtf. A null map, key or value
        // fails here with a NullPointerException.
        if (values.size() > 32 || values.entrySet().stream().anyMatch(entry -> entry.getKey().length() > 96 || entry.getValue().length() > 64)) {
            throw new IllegalArgumentException("Configuration request is too large");
        }
        return Map.copyOf(values);
    }
    static Map<String, String> readValues(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt(); if (count < 0 || count > 32) throw new DecoderException("Invalid configuration field count");
        Map<String, String> values = new LinkedHashMap<>();
        // put returns the previous value, so a key sent twice fails decoding instead of quietly
        // keeping the last copy.
        for (int index = 0; index < count; index++) if (values.put(buf.readUtf(96), buf.readUtf(64)) != null) throw new DecoderException("Duplicate configuration field");
        return values;
    }
    static void writeValues(RegistryFriendlyByteBuf buf, Map<String, String> values) { buf.writeVarInt(values.size()); values.forEach((key, value) -> { buf.writeUtf(key, 96); buf.writeUtf(value, 64); }); }
    public static final StreamCodec<RegistryFriendlyByteBuf, WingConfigRequestPayload> CODEC = new StreamCodec<>() {
        @Override public WingConfigRequestPayload decode(RegistryFriendlyByteBuf buf) { return new WingConfigRequestPayload(buf.readEnum(Action.class), buf.readVarInt(), readValues(buf), readValues(buf)); }
        @Override public void encode(RegistryFriendlyByteBuf buf, WingConfigRequestPayload value) { buf.writeEnum(value.action); buf.writeVarInt(value.requestId); writeValues(buf, value.changes); writeValues(buf, value.expected); }
    };
    @Override public Type<WingConfigRequestPayload> type() { return TYPE; }
}
