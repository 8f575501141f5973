/*
 * Stand-in for Minecraft's BuiltInRegistries (not the real one): the block and item registries,
 * each holding minecraft:air as its default value, a few vanilla entries (among them the Blocks
 * and Items fields), and registry access over them. Other entries are registered by the host, the
 * MFCL stand-in or tests.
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
import net.minecraft.world.level.block.Blocks;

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
        for (String id : new String[] {"stone", "iron_ore", "chest", "oak_planks", "book", "paper",
                "leather", "iron_ingot", "nether_star", "glass", "obsidian", "iron_bars", "nether_bricks"}) {
            f_257033_.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), new Item(new Item.Properties()));
        }
        // The blocks and items of the Blocks and Items fields.
        block("lava", Blocks.f_49991_);
        block("glass", Blocks.f_50058_);
        block("obsidian", Blocks.f_50080_);
        block("iron_bars", Blocks.f_50183_);
        block("nether_bricks", Blocks.f_50197_);
        block("oak_slab", Blocks.f_50398_);
        item("oak_slab", Items.f_41914_);
        item("crafting_table", Items.f_41960_);
        item("bricks", Items.f_41995_);
        item("bookshelf", Items.f_41997_);
        item("stick", Items.f_42398_);
        item("water_bucket", Items.f_42447_);
        item("lava_bucket", Items.f_42448_);
        item("cauldron", Items.f_42544_);
        item("enchanting_table", Items.f_42729_);
        item("spyglass", Items.f_151059_);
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

    private static void block(String id, Block block) {
        f_256975_.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), block);
    }

    private static void item(String id, Item item) {
        f_257033_.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), item);
    }

    private static <T> MappedRegistry<T> add(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, AIR);
        REGISTRIES.put(key, registry);
        return registry;
    }
}
