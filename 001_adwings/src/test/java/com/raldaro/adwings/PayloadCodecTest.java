/*
 * Round-trips the wing payloads through a registry-aware Netty buffer and checks the size and
 * shape limits that their constructors and decoders enforce. Each check writes into a fresh buffer
 * and reads back from that same object, so the reader picks up where the writer started. Some
 * buffers are filled by hand to reach decoder branches that a valid payload can never produce.
 */
package com.raldaro.adwings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

/** The payload codecs and the limits they enforce. */
class PayloadCodecTest {
    private static RegistryFriendlyByteBuf buffer() {
        // A fresh growable heap buffer with an empty registry view.
        return new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
    }

    @Test
    void stateCarriesTheLongMaskAndHover() {
        // The unlock mask ORs PRECISION_MONARCH's bit with bit 1, so unlocked must find the
        // monarch's bit inside a long mask that holds other bits too.
        WingStatePayload state = new WingStatePayload(UUID.randomUUID(), true, true, false, 7.5, 10, 3, 12, 0.1F, true, 1,
                WingType.PRECISION_MONARCH, 0, 1F, -0.5F, WingType.PRECISION_MONARCH.unlockBit() | 1L, true);
        RegistryFriendlyByteBuf buf = buffer();
        WingStatePayload.CODEC.encode(buf, state);
        // Bytes written by the state codec are read by the menu payload's codec and its state
        // compared, so the two must agree on the state's wire form.
        WingStatePayload decoded = WingMenuPayload.CODEC.decode(buf).state();
        assertEquals(state, decoded);
        assertTrue(decoded.unlocked(WingType.PRECISION_MONARCH));
    }

    @Test
    void controlAxesAreNormalisedAndTheForwardFlagFollowsThem() {
        RegistryFriendlyByteBuf buf = buffer();
        // Sent with axes NaN and 3 and the first flag set; the expected decode is 0 and 1 with
        // that flag cleared, so the codec clamps or zeroes each axis and derives the flag from
        // them.
        WingControlPayload.CODEC.encode(buf, new WingControlPayload(WingControlPayload.Action.HOVER_TOGGLE, true, true, Float.NaN, 3F));
        WingControlPayload decoded = WingControlPayload.CODEC.decode(buf);
        assertEquals(new WingControlPayload(WingControlPayload.Action.HOVER_TOGGLE, false, true, 0F, 1F), decoded);
    }

    @Test
    void configMapsAreLimitedOnBothSides() {
        Map<String, String> tooMany = new HashMap<>();
        // 33 entries; the refusal shows the request constructor caps the map below that.
        for (int i = 0; i < 33; i++) tooMany.put("key" + i, "v");
        assertThrows(IllegalArgumentException.class, () -> new WingConfigRequestPayload(WingConfigRequestPayload.Action.SAVE_SERVER, 1, tooMany, Map.of()));
        // A 65-character value is refused by the reply's constructor.
        assertThrows(IllegalArgumentException.class, () -> new WingConfigPayload(WingConfigPayload.Scope.SERVER,
                WingConfigPayload.Result.OPEN, 1, true, Map.of("k", "x".repeat(65)), ""));
        RegistryFriendlyByteBuf buf = buffer();
        // A hand-built header of action, request id 4 and an entry count of 33: the decoder must
        // refuse the count before reading any entry.
        buf.writeEnum(WingConfigRequestPayload.Action.SAVE_SERVER);
        buf.writeVarInt(4);
        buf.writeVarInt(33);
        assertThrows(DecoderException.class, () -> WingConfigRequestPayload.CODEC.decode(buf));
        RegistryFriendlyByteBuf twice = buffer();
        twice.writeEnum(WingConfigRequestPayload.Action.SAVE_SERVER);
        twice.writeVarInt(4);
        twice.writeVarInt(2);
        // Key "a" appears twice, written with the 96 and 64 length caps used for keys and values;
        // decoding must reject the duplicate rather than keep one.
        twice.writeUtf("a", 96).writeUtf("1", 64).writeUtf("a", 96).writeUtf("2", 64);
        assertThrows(DecoderException.class, () -> WingConfigRequestPayload.CODEC.decode(twice));
        // A valid save with one change and its expected old value round-trips to an equal record.
        WingConfigRequestPayload request = new WingConfigRequestPayload(WingConfigRequestPayload.Action.SAVE_SERVER, 9,
                Map.of("flight.flightSpeed", "0.1"), Map.of("flight.flightSpeed", "0.05"));
        RegistryFriendlyByteBuf ok = buffer();
        WingConfigRequestPayload.CODEC.encode(ok, request);
        assertEquals(request, WingConfigRequestPayload.CODEC.decode(ok));
    }
}
