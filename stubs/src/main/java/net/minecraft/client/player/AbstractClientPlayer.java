// Stand-in for Minecraft 1.21.1's AbstractClientPlayer: a player as the client sees it, with a skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
    protected GameType gameType = GameType.SURVIVAL;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    public ClientLevel clientLevel() { return (ClientLevel) level(); }

    @Override protected GameType gameMode() { return gameType; }

    public void setGameType(GameType gameType) { this.gameType = gameType; }

    @Override public boolean hasPermissions(int level) { return false; }

    /** Even UUID hashes wear the wide model, odd ones the slim one, as the default skins do. */
    public PlayerSkin getSkin() {
        PlayerSkin.Model model = (getUUID().hashCode() & 1) == 0 ? PlayerSkin.Model.WIDE : PlayerSkin.Model.SLIM;
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + model.name().toLowerCase() + "/steve.png"), model);
    }
}
