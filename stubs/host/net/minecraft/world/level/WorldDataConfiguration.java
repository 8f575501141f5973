/* Stand-in for Minecraft's WorldDataConfiguration (not the real one): a world's data configuration, passed to world creation, which is not modelled. */
package net.minecraft.world.level;

public final class WorldDataConfiguration {
    /** The configuration this project passes to world creation. */
    public static final WorldDataConfiguration f_244649_ = new WorldDataConfiguration();

    private WorldDataConfiguration() {}
}
