/*
 * Stand-in for the legacy thaumcraft.api.ThaumcraftApi (not the real class): the static
 * registries. The add*Recipe methods build the recipe, append it to the crafting-recipe list and
 * return it. Object tags are keyed by item and metadata (ThaumcraftCraftingManager reads them),
 * entity tags by entity name; warp by research key or by item and metadata; loot bags by rarity.
 */
package thaumcraft.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.item.ItemStack;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.crafting.ShapedArcaneRecipe;
import thaumcraft.api.crafting.ShapelessArcaneRecipe;

public class ThaumcraftApi {

    /** An NBT condition on an entity tag: the entity's tag named name must equal value. */
    public static class EntityTagsNBT {
        public String name;
        public Object value;

        public EntityTagsNBT(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    /** The aspects of one entity kind. */
    public static class EntityTags {
        public String entityName;
        public AspectList aspects;
        public EntityTagsNBT[] nbts;

        public EntityTags(String entityName, AspectList aspects, EntityTagsNBT... nbts) {
            this.entityName = entityName;
            this.aspects = aspects;
            this.nbts = nbts == null ? new EntityTagsNBT[0] : nbts;
        }
    }

    /** An item a loot bag can hold, with its weight. */
    public static class LootEntry {
        public ItemStack stack;
        public int weight;

        public LootEntry(ItemStack stack, int weight) {
            this.stack = stack;
            this.weight = weight;
        }
    }

    private static final ArrayList<Object> craftingRecipes = new ArrayList<>();
    public static final ConcurrentHashMap<List<Object>, AspectList> objectTags = new ConcurrentHashMap<>();
    public static final ArrayList<EntityTags> scanEntities = new ArrayList<>();
    private static final HashMap<Object, Integer> warpMap = new HashMap<>();
    public static final ArrayList<LootEntry> lootBagCommon = new ArrayList<>();
    public static final ArrayList<LootEntry> lootBagUncommon = new ArrayList<>();
    public static final ArrayList<LootEntry> lootBagRare = new ArrayList<>();

    public static List<Object> getCraftingRecipes() {
        return craftingRecipes;
    }

    public static ShapedArcaneRecipe addArcaneCraftingRecipe(String research, ItemStack result, AspectList aspects,
                                                             Object... recipe) {
        ShapedArcaneRecipe created = new ShapedArcaneRecipe(research, result, aspects, recipe);
        craftingRecipes.add(created);
        return created;
    }

    public static ShapelessArcaneRecipe addShapelessArcaneCraftingRecipe(String research, ItemStack result,
                                                                         AspectList aspects, Object... recipe) {
        ShapelessArcaneRecipe created = new ShapelessArcaneRecipe(research, result, aspects, recipe);
        craftingRecipes.add(created);
        return created;
    }

    public static CrucibleRecipe addCrucibleRecipe(String key, ItemStack result, Object catalyst, AspectList tags) {
        CrucibleRecipe created = new CrucibleRecipe(key, result, catalyst, tags);
        craftingRecipes.add(created);
        return created;
    }

    public static InfusionRecipe addInfusionCraftingRecipe(String research, Object result, int instability,
                                                           AspectList aspects, ItemStack input, ItemStack[] recipe) {
        InfusionRecipe created = new InfusionRecipe(research, result, instability, aspects, input, recipe);
        craftingRecipes.add(created);
        return created;
    }

    /** The key object tags and item warp use for a stack: its item and metadata. */
    public static List<Object> stackKey(ItemStack stack) {
        return List.of(stack.func_77973_b(), stack.func_77960_j());
    }

    public static void registerObjectTag(ItemStack stack, AspectList aspects) {
        if (stack == null || aspects == null) return;
        objectTags.put(stackKey(stack), aspects);
    }

    /** Registers an entity's aspects; an older entry with the same name and conditions is replaced. */
    public static synchronized void registerEntityTag(String entityName, AspectList aspects, EntityTagsNBT... nbt) {
        EntityTags tags = new EntityTags(entityName, aspects, nbt);
        scanEntities.removeIf(old -> old.entityName.equals(entityName) && sameConditions(old.nbts, tags.nbts));
        scanEntities.add(tags);
    }

    private static boolean sameConditions(EntityTagsNBT[] a, EntityTagsNBT[] b) {
        return Arrays.equals(Arrays.stream(a).map(n -> n.name + "=" + n.value).toArray(),
                Arrays.stream(b).map(n -> n.name + "=" + n.value).toArray());
    }

    public static void addWarpToResearch(String research, int amount) {
        warpMap.put(research, amount);
    }

    public static void addWarpToItem(ItemStack stack, int amount) {
        warpMap.put(stackKey(stack), amount);
    }

    /** The warp of a research key or of a stack's item and metadata; 0 when none. */
    public static int getWarp(Object key) {
        Object lookup = key instanceof ItemStack stack ? stackKey(stack) : key;
        Integer warp = lookup == null ? null : warpMap.get(lookup);
        return warp == null ? 0 : warp;
    }

    /** Adds a stack to the loot bags 0 (common), 1 (uncommon) and 2 (rare) that are listed. */
    public static void addLootBagItem(ItemStack stack, int weight, int... bagTypes) {
        for (int type : bagTypes == null ? new int[0] : bagTypes) {
            List<LootEntry> bag = switch (type) {
                case 0 -> lootBagCommon;
                case 1 -> lootBagUncommon;
                case 2 -> lootBagRare;
                default -> throw new IllegalArgumentException("No loot bag " + type);
            };
            bag.add(new LootEntry(stack.func_77946_l(), weight));
        }
    }
}
