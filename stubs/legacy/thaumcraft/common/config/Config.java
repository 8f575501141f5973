/*
 * Stand-in for the legacy thaumcraft.common.config.Config (not the real class): the settings the
 * project reads, at their defaults.
 */
package thaumcraft.common.config;

public class Config {
    /** -1 easy (research may be bought), 0 normal, 1 hard. */
    public static int researchDifficulty = 0;
    public static boolean genCinnibar = true;
    public static boolean genAmber = true;
    public static boolean genInfusedStone = true;
    public static boolean genTrees = true;
}
