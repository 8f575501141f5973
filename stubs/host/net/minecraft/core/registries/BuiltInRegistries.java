/*
 * Stand-in for Minecraft's BuiltInRegistries (not the real one): the block and item registries,
 * each holding minecraft:air as its default value, and registry access over them. Other entries
 * are registered by the host, the MFCL stand-in or tests.
 */
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private static final ResourceLocation AIR = ResourceLocation.fromNamespaceAndPath("minecraft", "air");
    private static final Map<ResourceKey<?>, MappedRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    /** Blocks. */
    public static final MappedRegistry<Block> f_256975_ = add(ResourceKey.of(
            ResourceLocation.fromNamespaceAndPath("minecraft", "root"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "block")));
    /** Items. */
    public static final MappedRegistry<Item> f_257033_ = add(Registries.f_256913_);

    static {
        f_256975_.register(AIR, new AirBlock());
        f_257033_.register(AIR, Items.f_41852_);
        // A few vanilla entries, so that vanilla ids resolve as they do in the game.
        for (String id : new String[] {"stone", "iron_ore", "chest", "oak_planks"}) {
            f_256975_.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), new Block());
        }
        for (String id : new String[] {"stone", "iron_ore", "chest", "oak_planks", "stick", "book", "paper",
                "leather", "iron_ingot", "nether_star"}) {
            f_257033_.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), new Item(new Item.Properties()));
        }
    }

    private BuiltInRegistries() {}

    /**
     * Stand-in only (the game hands registry access to events itself): access to these
     * registries, e.g. for a TagsUpdatedEvent.
     */
    public static RegistryAccess access() {
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<E>> key) {
                Registry<E> registry = (Registry<E>) REGISTRIES.get(key);
                if (registry == null) {
                    throw new IllegalStateException("Missing registry: " + key);
                }
                return registry;
            }
        };
    }

    private static <T> MappedRegistry<T> add(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, AIR);
        REGISTRIES.put(key, registry);
        return registry;
    }
}
