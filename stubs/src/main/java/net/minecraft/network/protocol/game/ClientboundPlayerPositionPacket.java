// Stand-in for Minecraft 1.21.1's ClientboundPlayerPositionPacket: where the server puts the
// client's own player, e.g. after a respawn.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerPositionPacket(double x, double y, double z) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener listener) { listener.handleMovePlayer(this); }
}
