/* Stand-in for Brigadier's SuggestionsBuilder (not the real one): collects completions of a partly typed word. */
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> suggestions = new ArrayList<>();

    /** Made by the dispatcher for the word being typed. */
    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    /** The part of the word typed so far. */
    public String getRemaining() {
        return remaining;
    }

    /** Adds a completion once. */
    public SuggestionsBuilder suggest(String text) {
        if (!suggestions.contains(text)) {
            suggestions.add(text);
        }
        return this;
    }

    /** The completions, in the order added. */
    public List<String> build() {
        return List.copyOf(suggestions);
    }
}
