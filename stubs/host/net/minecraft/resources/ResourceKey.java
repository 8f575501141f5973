/*
 * Stand-in for Minecraft's ResourceKey (not the real one): the id of an entry together with the
 * id of the registry it belongs to; keys are equal when both ids are.
 */
package net.minecraft.resources;

import java.util.Objects;

public final class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = Objects.requireNonNull(registry);
        this.location = Objects.requireNonNull(location);
    }

    /**
     * Stand-in only (the game's own factory is not called by this project): the key of location
     * in the registry named registry, e.g. minecraft:creative_mode_tab for a tab key.
     */
    public static <T> ResourceKey<T> of(ResourceLocation registry, ResourceLocation location) {
        return new ResourceKey<>(registry, location);
    }

    /** Stand-in only (the game's getter is not called by this project): the id of the entry. */
    public ResourceLocation location() {
        return location;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key && registry.equals(key.registry) && location.equals(key.location);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
