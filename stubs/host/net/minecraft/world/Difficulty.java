/* Stand-in for Minecraft's Difficulty (not the real one): a world's difficulty; the one this project names. */
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL
}
