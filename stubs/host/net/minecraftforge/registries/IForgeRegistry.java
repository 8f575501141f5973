/* Stand-in for Forge's IForgeRegistry (not the real one): lookups and run-time registration. */
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public interface IForgeRegistry<V> extends Iterable<V> {

    /** The value with that id, or the registry's default value (e.g. air) when there is none. */
    @Nullable
    V getValue(ResourceLocation id);

    @Nullable
    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation id);

    void register(ResourceLocation id, V value);
}
