/* Stand-in for Brigadier's SuggestionProvider (not the real one): the completions offered for an argument. */
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

@FunctionalInterface
public interface SuggestionProvider<S> {

    /** The completions of the word being typed (builder.getRemaining()), given the arguments before it. */
    List<String> getSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException;
}
