/*
 * Stand-in for Minecraft's WorldOptions (not the real one): the options of a new world (its seed
 * and two switches). World creation is not modelled, so nothing is kept.
 */
package net.minecraft.world.level.levelgen;

public final class WorldOptions {

    public WorldOptions(long seed, boolean first, boolean second) {
    }
}
