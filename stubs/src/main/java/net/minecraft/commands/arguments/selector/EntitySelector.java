// Stand-in for Minecraft 1.21.1's EntitySelector: a parsed player name or @s/@p/@a/@r, found when the command runs.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String playerName;
    private final char type;

    /** A selector by player name. */
    public EntitySelector(String playerName) {
        this.playerName = playerName;
        this.type = 0;
    }

    /** A selector of type 's', 'p', 'a' or 'r'. */
    public EntitySelector(char type) {
        this.playerName = null;
        this.type = type;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> online = source.getServer() == null ? List.of() : source.getServer().getPlayerList().getPlayers();
        if (playerName != null) {
            ServerPlayer player = source.getServer() == null ? null : source.getServer().getPlayerList().getPlayerByName(playerName);
            return player == null ? List.of() : List.of(player);
        }
        ServerPlayer self = source.getPlayer();
        return switch (type) {
            case 's' -> self == null ? List.of() : List.of(self);
            // The nearest player to a player is itself; the stand-in world has no other distances to weigh.
            case 'p' -> self != null ? List.of(self) : online.isEmpty() ? List.of() : List.of(online.get(0));
            case 'r' -> online.isEmpty() ? List.of() : List.of(online.get((int) (Math.random() * online.size())));
            default -> new ArrayList<>(online);
        };
    }

    @Override
    public String toString() {
        return playerName != null ? playerName : "@" + type;
    }
}
