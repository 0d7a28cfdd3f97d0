// Stand-in for Minecraft 1.21.1's ServerPlayer: the server's copy of a player, with its connection,
// game mode, permission level, movement from its client and dimension changes.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends net.minecraft.world.entity.player.Player implements CommandSource {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override protected GameType gameMode() { return gameType; }

    /**
     * No cancellable game-mode change event is posted here, while NeoForge posts one before the
     * mode changes.
     */
    public boolean setGameMode(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        type.updatePlayerAbilities(getAbilities());
        onUpdateAbilities();
        if (connection != null) connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.CHANGE_GAME_MODE, type.ordinal()));
        return true;
    }

    /** A respawned entity keeps the old one's game mode and gets that mode's abilities. */
    public void restoreFrom(ServerPlayer original) {
        // Only the game mode carries over here, while the game also copies inventory, experience
        // and more, depending on death and the game rules.
        gameType = original.gameType;
        gameType.updatePlayerAbilities(getAbilities());
    }

    public int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    @Override public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    @Override public void onUpdateAbilities() {
        if (connection != null) connection.send(new ClientboundPlayerAbilitiesPacket(getAbilities()));
    }

    @Override public void sendSystemMessage(Component message) {
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, false));
    }

    @Override public void displayClientMessage(Component message, boolean overlay) {
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    @Override public boolean acceptsSuccess() { return true; }

    @Override public boolean acceptsFailure() { return true; }

    @Override public boolean shouldInformAdmins() { return true; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, getPermissionLevel(), getGameProfile().getName(), this, server);
    }

    /** Takes a position reported by the player's client and counts the fall it makes. */
    public void absMoveFromClient(double x, double y, double z, float yRot, float xRot, boolean onGround) {
        double dy = y - getY();
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOnGround(onGround);
        if (!getAbilities().flying || !getAbilities().mayfly) checkFallDamage(dy, onGround);
        else resetFallDistance();
    }

    /** A clientless player moves on the server with its own physics. */
    @Override public void tick() {
        setOldPosAndRot();
        super.tick();
        if (connection == null || connection.client == null) aiStep();
    }

    /** Moves the player to another dimension and posts the change. */
    public void changeDimension(ServerLevel destination) {
        ServerLevel origin = serverLevel();
        if (origin == destination) return;
        origin.players.remove(this);
        setLevel(destination);
        destination.players.add(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, origin.dimension(), destination.dimension()));
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        setDeltaMovement(Vec3.ZERO);
    }
}
