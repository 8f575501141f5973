/* Stand-in for Minecraft's GameType (not the real one): a game mode; the one this project names. */
package net.minecraft.world.level;

public enum GameType {
    CREATIVE
}
