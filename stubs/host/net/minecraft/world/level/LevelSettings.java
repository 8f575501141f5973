/*
 * Stand-in for Minecraft's LevelSettings (not the real one): the settings of a new world (its
 * name, game mode, difficulty, rules and data configuration, and two switches). World creation is
 * not modelled, so nothing is kept.
 */
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public final class LevelSettings {

    public LevelSettings(String name, GameType gameType, boolean first, Difficulty difficulty, boolean second,
            GameRules gameRules, WorldDataConfiguration dataConfiguration) {
    }
}
