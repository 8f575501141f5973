/*
 * Stand-in for Brigadier's StringArgumentType (not the real one): word() reads one unquoted word
 * of the characters 0-9 A-Z a-z _ - . +
 */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {

    private StringArgumentType() {}

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        for (char c : word.toCharArray()) {
            if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                    || c == '_' || c == '-' || c == '.' || c == '+')) {
                // Throws at the first disallowed character, whereas real Brigadier ends the word
                // there and then reports the trailing text instead.
                throw new CommandSyntaxException("Invalid character '" + c + "' in a word", null, -1);
            }
        }
        return word;
    }
}
