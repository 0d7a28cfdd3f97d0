// Stand-in for Minecraft 1.21.1's Commands: the server's command dispatcher, and running typed commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command as typed in chat or at the console; a leading '/' is dropped. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(command, source), command);
    }

    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        // Unlike NeoForge, no CommandEvent is posted first, so listeners cannot cancel or rewrite
        // the parsed command.
        try {
            CommandSyntaxException error = getParseException(parse);
            if (error == null && parse.getContext().getCommand() == null)
                error = CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.getReader());
            if (error != null) {
                reportParseError(source, error);
                return;
            }
            // Minecraft runs the command through a queued execution context capped by the
            // maxCommandChainLength game rule, not a direct dispatcher call.
            dispatcher.execute(parse);
        } catch (CommandSyntaxException error) {
            source.sendFailure(fromMessage(error.getRawMessage()));
        } catch (Exception error) {
            LOGGER.error("Command exception: /{}", command, error);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    /** The error that stops the parsed input from running, or null when it parsed in full. */
    public static <S> CommandSyntaxException getParseException(ParseResults<S> parse) {
        ImmutableStringReader reader = parse.getReader();
        if (!reader.canRead()) return null;
        if (parse.getExceptions().size() == 1) return parse.getExceptions().values().iterator().next();
        if (parse.getContext().getRange().isEmpty())
            return CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
        return CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(reader);
    }

    /** The message, then up to ten characters before the error, the rest of the input and "<--[HERE]". */
    private static void reportParseError(CommandSourceStack source, CommandSyntaxException error) {
        source.sendFailure(fromMessage(error.getRawMessage()));
        String input = error.getInput();
        if (input == null || error.getCursor() < 0) return;
        int cursor = Math.min(input.length(), error.getCursor());
        String before = (cursor > 10 ? "..." : "") + input.substring(Math.max(0, cursor - 10), cursor);
        // Minecraft styles this line grey with a red underlined tail and makes it clickable; here
        // sendFailure simply makes it all red.
        source.sendFailure(Component.literal(before).append(Component.literal(input.substring(cursor)))
                .append(Component.literal("<--[HERE]")));
    }

    private static Component fromMessage(Message message) {
        return message instanceof Component component ? component : Component.literal(message.getString());
    }
}
