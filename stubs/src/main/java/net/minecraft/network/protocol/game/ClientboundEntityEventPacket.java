// Stand-in for Minecraft 1.21.1's ClientboundEntityEventPacket: events 24 to 28 set the player's
// permission level 0 to 4.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundEntityEventPacket(UUID entityId, byte eventId) implements Packet<ClientGamePacketListener> {
    public ClientboundEntityEventPacket(Entity entity, byte eventId) {
        this(entity.getUUID(), eventId);
    }

    @Override public void handle(ClientGamePacketListener listener) { listener.handleEntityEvent(this); }
}
