/* Stand-in for Minecraft's SharedSuggestionProvider (not the real one): its helper that offers matching words. */
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {

    /** Suggests each candidate that starts with the typed part of the word, ignoring case. */
    static List<String> m_82981_(Stream<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        candidates.filter(candidate -> candidate.toLowerCase(Locale.ROOT).startsWith(typed))
                .forEach(builder::suggest);
        return builder.build();
    }
}
