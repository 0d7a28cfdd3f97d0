// Stand-in for Minecraft 1.21.1's ClientboundTeleportEntityPacket: where another entity now is.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * Pose by UUID; Minecraft's uses int ids, no invisible flag.
 */
public record ClientboundTeleportEntityPacket(UUID id, double x, double y, double z, float yRot, float xRot,
        boolean invisible) implements Packet<ClientGamePacketListener> {
    public ClientboundTeleportEntityPacket(Entity entity) {
        this(entity.getUUID(), entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot(), entity.isInvisible());
    }

    @Override public void handle(ClientGamePacketListener listener) { listener.handleTeleportEntity(this); }
}
