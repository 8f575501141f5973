/*
 * Stand-in for Brigadier's ArgumentType (not the real one): reads one word of a command line into
 * a value. Arguments are single words, separated by one space, as every argument here is.
 */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {

    /** Throws CommandSyntaxException (without input or cursor; the dispatcher adds them) for a bad word. */
    T parse(String word) throws CommandSyntaxException;
}
