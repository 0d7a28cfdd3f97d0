// Stand-in for Minecraft 1.21.1's player-adding packet: a player the client now sees.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Player;

public record ClientboundAddPlayerPacket(GameProfile profile, double x, double y, double z) implements Packet<ClientGamePacketListener> {
    public ClientboundAddPlayerPacket(Player player) {
        this(player.getGameProfile(), player.getX(), player.getY(), player.getZ());
    }

    @Override public void handle(ClientGamePacketListener listener) { listener.handleAddPlayer(this); }
}
