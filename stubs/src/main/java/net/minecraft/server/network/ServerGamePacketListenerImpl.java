// Stand-in for Minecraft 1.21.1's ServerGamePacketListenerImpl: a player's connection. Packets go
// straight to the player's client, when it has one, and are kept in `sent` for the host to read.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    public final MinecraftServer server;
    public ServerPlayer player;
    /** The player's client, or null for a connection no client reads. */
    public final ClientGamePacketListener client;
    public final List<Packet<?>> sent = new ArrayList<>();
    private boolean connected = true;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player, ClientGamePacketListener client) {
        this.server = server;
        this.player = player;
        this.client = client;
        player.connection = this;
    }

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        if (!connected) return;
        sent.add(packet);
        if (client != null) ((Packet<ClientGamePacketListener>) packet).handle(client);
    }

    public boolean isConnected() { return connected; }

    public void disconnect() { connected = false; }

    /** A mod payload from the client, decoded, goes to its registered server handler. */
    public void handleCustomPayload(CustomPacketPayload payload) {
        if (connected) NetworkRegistry.handleServerbound(player, payload);
    }

    public void handleMovePlayer(double x, double y, double z, float yRot, float xRot, boolean onGround) {
        if (connected) player.absMoveFromClient(x, y, z, yRot, xRot, onGround);
    }

    /** The client stops flying by itself (e.g. on landing); starting needs mayfly. */
    public void handlePlayerAbilities(boolean flying) {
        if (connected) player.getAbilities().flying = flying && player.getAbilities().mayfly;
    }
}
