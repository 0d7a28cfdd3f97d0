// Stand-in for NeoForge 21.1's NetworkRegistry: the registered payload types, their codecs and
// handlers. Every payload crosses the stand-in "wire" as bytes through its own StreamCodec.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private static final Map<ResourceLocation, Registration<?>> CLIENTBOUND = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> SERVERBOUND = new HashMap<>();

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(boolean toClient, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Map<ResourceLocation, Registration<?>> target = toClient ? CLIENTBOUND : SERVERBOUND;
        if (target.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null)
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
    }

    /** Forgets every registration, as a fresh game start does. */
    public static void reset() {
        CLIENTBOUND.clear();
        SERVERBOUND.clear();
    }

    /** Encodes the payload with its codec and decodes a new one from the bytes. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T transmit(Map<ResourceLocation, Registration<?>> side, T payload) {
        Registration<T> registration = (Registration<T>) side.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        // The buffer carries an empty registry access, so a codec that looks up registry entries
        // cannot resolve them here, while NeoForge decodes with the connection's registries.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        registration.codec().encode(buffer, payload);
        T decoded = registration.codec().decode(buffer);
        if (buffer.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        return decoded;
    }

    public static <T extends CustomPacketPayload> T encodeClientbound(T payload) {
        return transmit(CLIENTBOUND, payload);
    }

    public static <T extends CustomPacketPayload> T encodeServerbound(T payload) {
        return transmit(SERVERBOUND, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Map<ResourceLocation, Registration<?>> side, T payload, Player player) {
        Registration<T> registration = (Registration<T>) side.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        // The handler runs at once on the caller's thread, with a context that gives only the
        // player. NeoForge by default queues it on the main thread, and its context also offers
        // reply, enqueueWork and disconnect.
        registration.handler().handle(payload, () -> player);
    }

    public static void handleClientbound(Player player, CustomPacketPayload payload) {
        handle(CLIENTBOUND, payload, player);
    }

    public static void handleServerbound(Player player, CustomPacketPayload payload) {
        handle(SERVERBOUND, encodeServerbound(payload), player);
    }
}
