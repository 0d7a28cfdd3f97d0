// Stand-in for Minecraft 1.21.1's ClientboundSetEntityMotionPacket: an entity's new velocity.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * Entity velocity by UUID; Minecraft's packet uses int entity ids.
 */
public record ClientboundSetEntityMotionPacket(UUID id, double xa, double ya, double za) implements Packet<ClientGamePacketListener> {
    public ClientboundSetEntityMotionPacket(Entity entity) {
        this(entity.getUUID(), entity.getDeltaMovement().x, entity.getDeltaMovement().y, entity.getDeltaMovement().z);
    }

    @Override public void handle(ClientGamePacketListener listener) { listener.handleSetEntityMotion(this); }
}
