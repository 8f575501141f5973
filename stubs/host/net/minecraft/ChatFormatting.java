/* Stand-in for Minecraft's ChatFormatting (not the real one): the text colours this project names. */
package net.minecraft;

public enum ChatFormatting {
    DARK_PURPLE,
    GOLD,
    GRAY,
    DARK_GRAY,
    GREEN,
    AQUA,
    DARK_AQUA,
    RED
}
