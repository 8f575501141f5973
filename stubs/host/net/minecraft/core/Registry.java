/* Stand-in for Minecraft's Registry (not the real one): the lookups this project calls. */
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {

    /** The id of a registered value, or null. */
    @Nullable
    ResourceLocation m_7981_(T value);

    /** The values bound to a tag, or empty when the tag is unknown. */
    Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag);

    /** The holder of the value registered under the key's id; throws IllegalStateException when there is none. */
    Holder<T> m_246971_(ResourceKey<T> key);
}
