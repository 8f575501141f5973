/* Stand-in for Minecraft's Fluids (not the real one): the fluids this project names. */
package net.minecraft.world.level.material;

public final class Fluids {
    /** Water. */
    public static final Fluid f_76193_ = new Fluid("minecraft:water");

    private Fluids() {}
}
