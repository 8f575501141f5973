/* Stand-in for Minecraft's FormattedCharSequence (not the real one): one line of text ready to draw, as a plain string. */
package net.minecraft.util;

public record FormattedCharSequence(String text) {}
