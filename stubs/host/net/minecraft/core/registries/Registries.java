/*
 * Stand-in for Minecraft's Registries (not the real one): the registry keys this project names.
 * Only the item registry exists (BuiltInRegistries); the world preset key finds no registry.
 */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public final class Registries {
    /** The key of the item registry, minecraft:item. */
    public static final ResourceKey<Registry<Item>> f_256913_ = ResourceKey.of(
            ResourceLocation.fromNamespaceAndPath("minecraft", "root"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "item"));
    /** The key of the world preset registry (its id is the stand-in's own). */
    public static final ResourceKey<Registry<WorldPreset>> f_256729_ = ResourceKey.of(
            ResourceLocation.fromNamespaceAndPath("minecraft", "root"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "world_preset"));

    private Registries() {}
}
