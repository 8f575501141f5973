/*
 * Stand-in for Brigadier's command tree (not the real one), its nodes and their builders in one:
 * a node is a literal word or a named argument, with a requirement on the source, the command it
 * runs when the input ends there, a suggestion provider (arguments only) and its children. Nodes
 * are made by Commands.literal/argument and built with then, requires, executes and suggests.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public final class CommandNode<S> {
    private final String name;
    @Nullable
    private final ArgumentType<?> type;
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    @Nullable
    private Command<S> command;
    @Nullable
    private SuggestionProvider<S> suggestions;

    private CommandNode(String name, @Nullable ArgumentType<?> type) {
        this.name = Objects.requireNonNull(name);
        this.type = type;
    }

    /** A node that matches exactly this word. */
    public static <S> CommandNode<S> literal(String word) {
        return new CommandNode<>(word, null);
    }

    /** A node that reads one word with the type and stores the value under the name. */
    public static <S, T> CommandNode<S> argument(String name, ArgumentType<T> type) {
        return new CommandNode<>(name, Objects.requireNonNull(type));
    }

    /** Adds a child; a literal child with the name of an existing one is merged into it. */
    public CommandNode<S> then(CommandNode<S> child) {
        for (CommandNode<S> existing : children) {
            if (existing.type == null && child.type == null && existing.name.equals(child.name)) {
                child.children.forEach(existing::then);
                if (child.command != null) {
                    existing.command = child.command;
                }
                return this;
            }
        }
        children.add(child);
        return this;
    }

    /** The node and all below it exist only for sources that pass the predicate. */
    public CommandNode<S> requires(Predicate<S> requirement) {
        this.requirement = Objects.requireNonNull(requirement);
        return this;
    }

    /** What runs when the input ends at this node. */
    public CommandNode<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    /** Throws IllegalStateException on a literal node, which completes to its own word. */
    public CommandNode<S> suggests(SuggestionProvider<S> provider) {
        if (type == null) {
            throw new IllegalStateException("Literal " + name + " cannot have a suggestion provider");
        }
        this.suggestions = provider;
        return this;
    }

    String name() {
        return name;
    }

    @Nullable
    ArgumentType<?> type() {
        return type;
    }

    List<CommandNode<S>> children() {
        return children;
    }

    boolean canUse(S source) {
        return requirement.test(source);
    }

    @Nullable
    Command<S> command() {
        return command;
    }

    @Nullable
    SuggestionProvider<S> suggestions() {
        return suggestions;
    }
}
