// Stand-in for Minecraft 1.21.1's ClientboundRemoveEntitiesPacket: an entity the client no longer sees.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;

public record ClientboundRemoveEntitiesPacket(UUID id) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener listener) { listener.handleRemoveEntities(this); }
}
