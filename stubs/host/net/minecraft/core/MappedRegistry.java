/*
 * Stand-in for Minecraft's MappedRegistry (not the real one), which here also serves as the Forge
 * registry over the same entries: ids and values both ways in registration order, an optional
 * default value returned for unknown ids, and tags bound by the host. Entries may be added at any
 * time (the MFCL stand-in adds host items for legacy items at run time).
 */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.IForgeRegistry;

import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T>, IForgeRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

    /** Stand-in only: an empty registry; getValue gives the value of defaultKey for unknown ids. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultKey) {
        this.key = Objects.requireNonNull(key);
        this.defaultKey = defaultKey;
    }

    /** Throws IllegalStateException when the id or the value is already registered. */
    @Override
    public synchronized void register(ResourceLocation id, T value) {
        Objects.requireNonNull(id);
        Objects.requireNonNull(value);
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in " + this);
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value " + value + " is already registered as " + byValue.get(value));
        }
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    @Nullable
    public synchronized T getValue(ResourceLocation id) {
        T value = byId.get(id);
        return value != null || defaultKey == null ? value : byId.get(defaultKey);
    }

    @Override
    @Nullable
    public synchronized ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    @Nullable
    public ResourceLocation m_7981_(T value) {
        return getKey(value);
    }

    @Override
    public synchronized Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public synchronized Holder<T> m_246971_(ResourceKey<T> key) {
        T value = byId.get(key.location());
        if (value == null) {
            throw new IllegalStateException("Missing key in " + this + ": " + key);
        }
        return new Reference<>(value);
    }

    /**
     * Stand-in only (the host's tag loading): binds each tag to its registered values, replacing
     * every earlier binding. Throws IllegalArgumentException for a value that is not registered.
     */
    public synchronized void bindTags(Map<TagKey<T>, ? extends Collection<? extends T>> bound) {
        Map<TagKey<T>, HolderSet.Named<T>> next = new HashMap<>();
        bound.forEach((tag, values) -> {
            List<Holder<T>> holders = new ArrayList<>();
            for (T value : values) {
                if (!byValue.containsKey(value)) {
                    throw new IllegalArgumentException("Cannot tag unregistered value " + value + " as " + tag);
                }
                holders.add(new Reference<>(value));
            }
            next.put(Objects.requireNonNull(tag), new HolderSet.Named<>(holders));
        });
        tags.clear();
        tags.putAll(next);
    }

    /** Iterates a snapshot, so entries may be registered while iterating. */
    @Override
    public synchronized Iterator<T> iterator() {
        return List.copyOf(byId.values()).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }

    private record Reference<T>(T value) implements Holder<T> {
        @Override
        public T m_203334_() {
            return value;
        }
    }
}
