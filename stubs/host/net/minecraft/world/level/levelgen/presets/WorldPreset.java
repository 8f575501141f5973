/*
 * Stand-in for a world preset in Minecraft (not the real one; this project names only the
 * registry key of one): it gives a new world its dimensions. World creation is not modelled, so
 * the dimensions are an empty value.
 */
package net.minecraft.world.level.levelgen.presets;

public final class WorldPreset {

    /** The dimensions of a new world made with this preset. */
    public Dimensions m_247748_() {
        return new Dimensions();
    }

    /** The dimensions of a new world (none are modelled). */
    public record Dimensions() {}
}
