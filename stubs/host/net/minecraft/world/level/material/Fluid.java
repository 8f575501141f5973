/* Stand-in for Minecraft's Fluid (not the real one): a kind of fluid, named for printing. */
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;

    /** Stand-in only (the game registers its fluids): a fluid with that name. */
    public Fluid(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
