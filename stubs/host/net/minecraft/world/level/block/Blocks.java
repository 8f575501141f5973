/*
 * Stand-in for Minecraft's Blocks (not the real one): the block fields this project names, each
 * registered under its vanilla id by BuiltInRegistries (with an item of that id, except lava).
 */
package net.minecraft.world.level.block;

public final class Blocks {
    /** minecraft:lava. */
    public static final Block f_49991_ = new Block();
    /** minecraft:glass. */
    public static final Block f_50058_ = new Block();
    /** minecraft:obsidian. */
    public static final Block f_50080_ = new Block();
    /** minecraft:iron_bars. */
    public static final Block f_50183_ = new Block();
    /** minecraft:nether_bricks. */
    public static final Block f_50197_ = new Block();
    /** minecraft:oak_slab. */
    public static final Block f_50398_ = new Block();

    private Blocks() {}
}
