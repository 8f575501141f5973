/*
 * Stand-in for Forge's FMLEnvironment (not the real one): the physical side. It is
 * DEDICATED_SERVER unless the launcher (or a test) sets CLIENT before loading mods.
 */
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /** Not final in the stand-in, so a launcher can choose the side. */
    public static volatile Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}
}
