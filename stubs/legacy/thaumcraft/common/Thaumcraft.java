/*
 * Stand-in for the legacy thaumcraft.common.Thaumcraft (not the real mod class): the proxy
 * singleton and the content loading that Loader.loadMods runs once: items and blocks (as items)
 * under "Thaumcraft:" keys (the essentia phial and the Thaumonomicon among them), the wood rod and
 * iron cap, the dynamic wand and sceptre recipes, and aspects for a few vanilla items and
 * entities. The aspects come with thaumcraft.api.aspects.Aspect.
 */
package thaumcraft.common;

import java.util.ArrayList;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;
import thaumcraft.common.items.ItemEssence;
import thaumcraft.common.items.ItemThaumonomicon;
import thaumcraft.common.items.relics.ItemThaumometer;
import thaumcraft.common.items.wands.ItemWandCasting;
import thaumcraft.common.lib.crafting.ArcaneSceptreRecipe;
import thaumcraft.common.lib.crafting.ArcaneWandRecipe;

public final class Thaumcraft {
    public static final String MODID = "Thaumcraft";
    public static final CreativeTabs tabTC = new CreativeTabs("thaumcraft");
    public static CommonProxy proxy = new CommonProxy();
    private static boolean loaded;

    private Thaumcraft() {
    }

    /**
     * One synchronized call does all the content setup, guarded by the loaded flag so repeat calls
     * return at once, unlike the real mod, which splits its setup over Forge's preInit, init and
     * postInit event handlers.
     */
    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        Aspect.getPrimalAspects();
        item("WandCasting", new ItemWandCasting());
        item("WandCap", new Item(), 0);
        item("ItemResource", new Item(), range(0, 18));
        item("ItemResearchNotes", new Item(), 0);
        item("ItemThaumometer", new ItemThaumometer());
        item("ItemThaumonomicon", new ItemThaumonomicon(), 0);
        item("ItemInkwell", new Item(), 0);
        item("ItemBathSalts", new Item(), 0);
        item("ItemEssence", new ItemEssence(), 0, 1);
        item("blockCustomOre", new Item(), range(0, 7));
        item("blockFluidPure", new Item(), 0);
        item("blockJar", new Item(), range(0, 3));
        item("blockMetalDevice", new Item(), range(0, 13));
        item("blockStoneDevice", new Item(), range(0, 14));
        item("blockTable", new Item(), range(0, 15));
        item("blockCosmeticSolid", new Item(), range(0, 7));
        item("blockAiry", new Item(), 0);
        item("blockArcaneFurnace", new Item(), 0);
        item("blockAlchemyFurnace", new Item(), range(0, 4));

        new WandRod("wood", 25, new ItemStack(Item.byName("minecraft:stick")), 1);
        new WandCap("iron", 1.1f, new ArrayList<>(), 1.1f, new ItemStack(Item.byName(MODID + ":WandCap"), 1, 0), 1);

        ThaumcraftApi.getCraftingRecipes().add(new ArcaneWandRecipe());
        ThaumcraftApi.getCraftingRecipes().add(new ArcaneSceptreRecipe());

        tag("minecraft:stone", new AspectList().add(Aspect.EARTH, 2));
        tag("minecraft:iron_ore", new AspectList().add(Aspect.EARTH, 1).add(Aspect.METAL, 3));
        tag("minecraft:iron_ingot", new AspectList().add(Aspect.METAL, 4));
        tag("minecraft:stick", new AspectList().add(Aspect.TREE, 1));
        ThaumcraftApi.registerObjectTag(new ItemStack(Item.byName("minecraft:planks"), 1, ItemStack.WILDCARD),
                new AspectList().add(Aspect.TREE, 1));
        ThaumcraftApi.registerEntityTag("Pig", new AspectList().add(Aspect.LIFE, 2).add(Aspect.EARTH, 2));
    }

    private static void item(String name, Item item, int... subtypes) {
        item.setCreativeTab(tabTC);
        if (subtypes.length > 0) item.setSubtypes(subtypes);
        Item.itemRegistry.putObject(MODID + ":" + name, item);
    }

    private static int[] range(int from, int to) {
        int[] values = new int[to - from + 1];
        for (int i = 0; i < values.length; i++) values[i] = from + i;
        return values;
    }

    private static void tag(String key, AspectList aspects) {
        ThaumcraftApi.registerObjectTag(new ItemStack(Item.byName(key)), aspects);
    }
}
