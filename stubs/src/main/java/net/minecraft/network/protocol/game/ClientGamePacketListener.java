// Stand-in for Minecraft 1.21.1's ClientGamePacketListener: what the client does with the packets
// the stand-in server sends.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;

/**
 * Client handlers, one per stubbed packet; each packet's handle calls its own method.
 */
public interface ClientGamePacketListener extends PacketListener {
    void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet);

    void handlePlayerAbilities(ClientboundPlayerAbilitiesPacket packet);

    void handleSystemChat(ClientboundSystemChatPacket packet);

    void handleCustomPayload(ClientboundCustomPayloadPacket packet);

    void handleEntityEvent(ClientboundEntityEventPacket packet);

    void handleGameEvent(ClientboundGameEventPacket packet);

    void handleAddPlayer(ClientboundAddPlayerPacket packet);

    void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet);

    void handleTeleportEntity(ClientboundTeleportEntityPacket packet);

    void handleMovePlayer(ClientboundPlayerPositionPacket packet);
}
