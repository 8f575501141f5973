/* Stand-in for Minecraft's ItemTags (not the real one): the item tags this project names; the host binds their items. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    /** minecraft:wooden_slabs. */
    public static final TagKey<Item> f_13175_ = TagKey.m_203882_(Registries.f_256913_,
            ResourceLocation.fromNamespaceAndPath("minecraft", "wooden_slabs"));

    private ItemTags() {}
}
