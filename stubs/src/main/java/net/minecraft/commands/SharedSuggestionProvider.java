// Stand-in for Minecraft 1.21.1's SharedSuggestionProvider: what a source offers to completion, and the suggest helpers.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    Collection<String> getOnlinePlayerNames();

    boolean hasPermission(int level);

    /** Whether the candidate starts with the typed text, or one of its parts after an '_' does. */
    static boolean matchesSubStr(String input, String candidate) {
        int from = 0;
        while (true) {
            if (candidate.startsWith(input, from)) return true;
            int underscore = candidate.indexOf('_', from);
            if (underscore < 0) return false;
            from = underscore + 1;
        }
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> strings, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String string : strings)
            if (matchesSubStr(remaining, string.toLowerCase(Locale.ROOT))) builder.suggest(string);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> strings, SuggestionsBuilder builder) {
        return suggest(strings::iterator, builder);
    }
}
