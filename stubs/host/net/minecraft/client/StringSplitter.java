/*
 * Stand-in for Minecraft's StringSplitter (not the real one): measures and breaks text for a font.
 * Every character (code point) is ADVANCE pixels wide. Lines break at newlines and, to fit a
 * width, after the last space that fits (the space is dropped), or inside a word longer than the
 * width; a line always holds at least one character.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class StringSplitter {
    /** The width of every character, in pixels. */
    public static final int ADVANCE = 6;

    /** Stand-in only (made by Font). */
    public StringSplitter() {}

    /** The width of the text in pixels. */
    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    /** The longest start of the text that is at most width pixels wide. */
    public String headByWidth(String text, int width) {
        int fit = Math.max(0, width / ADVANCE);
        int count = text.codePointCount(0, text.length());
        return fit >= count ? text : text.substring(0, text.offsetByCodePoints(0, fit));
    }

    /** The text broken into lines of at most width pixels. */
    public List<String> split(String text, int width) {
        List<String> lines = new ArrayList<>();
        int fit = Math.max(1, width / ADVANCE);
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph;
            while (rest.codePointCount(0, rest.length()) > fit) {
                String head = rest.substring(0, rest.offsetByCodePoints(0, fit + 1));
                int space = head.lastIndexOf(' ');
                if (space > 0) {
                    lines.add(rest.substring(0, space));
                    rest = rest.substring(space + 1);
                } else {
                    int end = rest.offsetByCodePoints(0, fit);
                    lines.add(rest.substring(0, end));
                    rest = rest.substring(end);
                }
            }
            lines.add(rest);
        }
        return lines;
    }
}
