// Stand-in for Minecraft 1.21.1's ClientPacketListener: the client end of the connection. It
// applies what the server sends and hands the client's payloads and moves to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.*;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private ServerGamePacketListenerImpl server;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void connect(ServerGamePacketListenerImpl server) { this.server = server; }

    /**
     * Hands the payload straight to the server listener in the same process, or drops it when none
     * is connected, unlike Minecraft, which sends packets over a network connection.
     */
    public void send(CustomPacketPayload payload) {
        if (server != null) server.handleCustomPayload(payload);
    }

    public void sendPosition(LocalPlayer player) {
        if (server != null)
            server.handleMovePlayer(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot(), player.onGround());
    }

    private AbstractClientPlayer find(java.util.UUID id) {
        return minecraft.level == null ? null : minecraft.level.getPlayerByUUID(id);
    }

    @Override public void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet) {
        AbstractClientPlayer player = find(packet.id());
        if (player != null) player.setDeltaMovement(packet.xa(), packet.ya(), packet.za());
    }

    @Override public void handlePlayerAbilities(ClientboundPlayerAbilitiesPacket packet) {
        if (minecraft.player == null) return;
        var abilities = minecraft.player.getAbilities();
        abilities.invulnerable = packet.invulnerable();
        abilities.flying = packet.isFlying();
        abilities.mayfly = packet.canFly();
        abilities.instabuild = packet.instabuild();
        abilities.setFlyingSpeed(packet.flyingSpeed());
    }

    @Override public void handleSystemChat(ClientboundSystemChatPacket packet) {
        minecraft.gui.receive(packet.content(), packet.overlay());
    }

    @Override public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        NetworkRegistry.handleClientbound(minecraft.player, packet.payload());
    }

    @Override public void handleEntityEvent(ClientboundEntityEventPacket packet) {
        // Only permission events for the local player are handled and every other entity event is
        // ignored, where Minecraft passes each event on to the entity it names.
        if (minecraft.player != null && packet.entityId().equals(minecraft.player.getUUID()) && packet.eventId() >= 24 && packet.eventId() <= 28)
            minecraft.player.setPermissionLevel(packet.eventId() - 24);
    }

    @Override public void handleGameEvent(ClientboundGameEventPacket packet) {
        if (packet.event() == ClientboundGameEventPacket.CHANGE_GAME_MODE && minecraft.player != null)
            minecraft.player.setGameType(GameType.values()[(int) packet.param()]);
    }

    @Override public void handleAddPlayer(ClientboundAddPlayerPacket packet) {
        if (minecraft.level == null || find(packet.profile().getId()) != null) return;
        RemotePlayer player = new RemotePlayer(minecraft.level, packet.profile());
        player.setPos(packet.x(), packet.y(), packet.z());
        player.setOldPosAndRot();
        minecraft.level.players().add(player);
    }

    @Override public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        AbstractClientPlayer player = find(packet.id());
        if (player != null && player != minecraft.player) minecraft.level.players().remove(player);
    }

    @Override public void handleTeleportEntity(ClientboundTeleportEntityPacket packet) {
        AbstractClientPlayer player = find(packet.id());
        if (player == null || player == minecraft.player) return;
        // Places the player at once, where Minecraft moves remote entities smoothly toward the new
        // position over a few ticks.
        player.setPos(packet.x(), packet.y(), packet.z());
        player.setYRot(packet.yRot());
        player.setXRot(packet.xRot());
        player.setInvisible(packet.invisible());
    }

    @Override public void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
        if (minecraft.player == null) return;
        // Sets only the position and clears motion; no rotation is applied and no teleport
        // confirmation goes back to the server, unlike Minecraft.
        minecraft.player.setPos(packet.x(), packet.y(), packet.z());
        minecraft.player.setDeltaMovement(Vec3.ZERO);
        minecraft.player.resetFallDistance();
        minecraft.player.setOldPosAndRot();
    }
}
