// Stand-in for Minecraft 1.21.1's CommandSourceStack: who runs a command, with what permission, and where replies go.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final int permissionLevel;
    private final String textName;
    private final Entity entity;
    private final MinecraftServer server;

    public CommandSourceStack(CommandSource source, int permissionLevel, String textName, Entity entity, MinecraftServer server) {
        this.source = source;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.entity = entity;
        this.server = server;
    }

    public CommandSource getSource() {
        return source;
    }

    public String getTextName() {
        return textName;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        List<String> names = new ArrayList<>();
        if (server != null) for (ServerPlayer player : server.getPlayerList().getPlayers()) names.add(player.getGameProfile().getName());
        return names;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        boolean toSource = source.acceptsSuccess();
        // Minecraft also drops both success and failure replies when the stack is silent; this
        // stub has no silent flag, so sendFailure ignores it too.
        boolean toAdmins = allowLogging && source.shouldInformAdmins();
        if (!toSource && !toAdmins) return;
        Component component = message.get();
        if (toSource) source.sendSystemMessage(component);
        if (toAdmins) broadcastToAdmins(component);
    }

    /** "[Name: message]" in grey italics to the other operators online and to the server log. */
    private void broadcastToAdmins(Component message) {
        if (server == null) return;
        Component notice = Component.literal("[" + textName + ": ").append(message).append(Component.literal("]"))
                .withStyle(ChatFormatting.GRAY).withStyle(ChatFormatting.ITALIC);
        // Minecraft sends this to operators only while the sendCommandFeedback game rule is on,
        // and logs it only while logAdminCommands is; this stub ignores both rules.
        for (ServerPlayer player : server.getPlayerList().getPlayers())
            if (player != source && server.getProfilePermissions(player.getGameProfile()) > 0) player.sendSystemMessage(notice);
        if (source != server) server.sendSystemMessage(notice);
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure())
            source.sendSystemMessage(Component.literal("").append(message).withStyle(ChatFormatting.RED));
    }
}
