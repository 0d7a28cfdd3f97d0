// Stand-in for NeoForge 21.1's PacketDistributor: sends payloads to players or to the server.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft.getInstance().getConnection().send(payload);
        for (CustomPacketPayload more : payloads) Minecraft.getInstance().getConnection().send(more);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload more : payloads) send(player, more);
    }

    /**
     * Takes a ServerPlayer in this stub, whereas NeoForge's method accepts any Entity and sends to
     * it, if it is a player, and to the players tracking it.
     */
    public static void sendToPlayersTrackingEntityAndSelf(ServerPlayer entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sendToPlayer(entity, payload, payloads);
        for (ServerPlayer tracker : entity.server.getPlayerList().trackers(entity)) sendToPlayer(tracker, payload, payloads);
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (player.connection != null)
            player.connection.send(new ClientboundCustomPayloadPacket(NetworkRegistry.encodeClientbound(payload)));
    }
}
