/* Stand-in for Minecraft's Registries (not the real one): the registry keys this project names. */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Registries {
    /** The key of the item registry, minecraft:item. */
    public static final ResourceKey<Registry<Item>> f_256913_ = ResourceKey.of(
            ResourceLocation.fromNamespaceAndPath("minecraft", "root"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "item"));

    private Registries() {}
}
