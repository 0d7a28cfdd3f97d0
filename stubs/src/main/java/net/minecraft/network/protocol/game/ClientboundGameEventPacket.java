// Stand-in for Minecraft 1.21.1's ClientboundGameEventPacket: only the game mode change.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundGameEventPacket(int event, float param) implements Packet<ClientGamePacketListener> {
    public static final int CHANGE_GAME_MODE = 3;

    @Override public void handle(ClientGamePacketListener listener) { listener.handleGameEvent(this); }
}
