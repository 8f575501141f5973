/*
 * Stand-in for Brigadier's CommandSyntaxException (not the real one): a message about some input,
 * with the cursor where reading failed (TagParser, CommandDispatcher), or a plain message (input
 * null) from an argument type, to which the dispatcher then adds the command line and position.
 */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT = 10;

    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, then the position and up to ten characters of input before it. */
    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (input == null || cursor < 0) {
            return message;
        }
        int end = Math.min(input.length(), cursor);
        String before = (end > CONTEXT ? "..." : "") + input.substring(Math.max(0, end - CONTEXT), end);
        return message + " at position " + cursor + ": " + before + "<--[HERE]";
    }
}
