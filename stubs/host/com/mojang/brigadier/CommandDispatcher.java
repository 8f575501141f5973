/*
 * Stand-in for Brigadier's CommandDispatcher (not the real one): a tree of registered commands.
 * execute reads the input word by word (one space between words): at each node a literal child
 * with that word is taken first, else the first argument child whose type reads it, among the
 * children the source may use (requires). The input must end at a node with a command, which
 * then runs with the parsed arguments. Unknown words, a missing or extra argument and a bad
 * argument throw CommandSyntaxException with the position.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = CommandNode.literal("");

    /** Adds a top-level command; one with the same word is merged into the existing one. */
    public void register(CommandNode<S> command) {
        if (command.type() != null) {
            throw new IllegalArgumentException("A top-level command must be a literal, not " + command.name());
        }
        root.then(command);
    }

    /** Runs the command line (without a leading slash) for the source and returns its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        int cursor = 0;
        for (String word : words) {
            node = step(node, word, input, cursor, source, arguments);
            cursor += word.length() + 1;
        }
        if (node.command() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        }
        return node.command().run(new CommandContext<>(source, arguments));
    }

    /**
     * Stand-in only (the game's tab completion): the completions of the last word of the input,
     * from the literal children that start with it and the suggestion providers of the argument
     * children; empty when the words before it do not parse.
     */
    public List<String> suggest(String input, S source) {
        int last = input.lastIndexOf(' ');
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        try {
            if (last >= 0) {
                int cursor = 0;
                for (String word : input.substring(0, last).split(" ", -1)) {
                    node = step(node, word, input, cursor, source, arguments);
                    cursor += word.length() + 1;
                }
            }
            String typed = input.substring(last + 1);
            List<String> result = new ArrayList<>();
            for (CommandNode<S> child : node.children()) {
                if (!child.canUse(source)) {
                    continue;
                }
                SuggestionProvider<S> provider = child.suggestions();
                if (child.type() == null) {
                    if (child.name().toLowerCase(Locale.ROOT).startsWith(typed.toLowerCase(Locale.ROOT))) {
                        result.add(child.name());
                    }
                } else if (provider != null) {
                    result.addAll(provider.getSuggestions(new CommandContext<>(source, arguments),
                            new SuggestionsBuilder(typed)));
                }
            }
            return List.copyOf(result);
        } catch (CommandSyntaxException unparsed) {
            return List.of();
        }
    }

    private CommandNode<S> step(CommandNode<S> node, String word, String input, int cursor, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        List<CommandNode<S>> usable = node.children().stream().filter(child -> child.canUse(source)).toList();
        for (CommandNode<S> child : usable) {
            if (child.type() == null && child.name().equals(word)) {
                return child;
            }
        }
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : usable) {
            if (child.type() != null && !word.isEmpty()) {
                try {
                    arguments.put(child.name(), child.type().parse(word));
                    return child;
                } catch (CommandSyntaxException bad) {
                    failure = failure != null ? failure
                            : new CommandSyntaxException(bad.getMessage(), input, cursor);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
        throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command",
                input, node == root ? 0 : cursor);
    }
}
