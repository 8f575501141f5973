/*
 * Stand-in for Minecraft's WorldPresets (not the real one): the key of the world preset this
 * project names, in the world preset registry (Registries.f_256729_). No preset registry is
 * modelled, so the key finds nothing; its id is the stand-in's own.
 */
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class WorldPresets {
    /** The preset this project creates worlds with. */
    public static final ResourceKey<WorldPreset> f_226438_ = ResourceKey.of(
            Registries.f_256729_.location(), ResourceLocation.fromNamespaceAndPath("minecraft", "default"));

    private WorldPresets() {}
}
