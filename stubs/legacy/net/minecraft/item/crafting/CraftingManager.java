/*
 * Stand-in for the legacy net.minecraft.item.crafting.CraftingManager (not the real class): the
 * singleton (func_77594_a) holding the live vanilla recipe list (func_77592_b), with a few vanilla
 * recipes: a chest from planks, sticks from any planks, a book from paper and leather.
 */
package net.minecraft.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.oredict.ShapedOreRecipe;

public class CraftingManager {
    private static final CraftingManager INSTANCE = new CraftingManager();
    private final List<IRecipe> recipes = new ArrayList<>();

    private CraftingManager() {
        ItemStack planks = new ItemStack(Item.byName("minecraft:planks"), 1, 0);
        ItemStack[] chest = new ItemStack[9];
        for (int i = 0; i < 9; i++) chest[i] = i == 4 ? null : planks.func_77946_l();
        recipes.add(new ShapedRecipes(3, 3, chest, new ItemStack(Item.byName("minecraft:chest"))));
        recipes.add(new ShapedOreRecipe(new ItemStack(Item.byName("minecraft:stick"), 4), "#", "#", '#', "plankWood"));
        ItemStack paper = new ItemStack(Item.byName("minecraft:paper"));
        recipes.add(new ShapelessRecipes(new ItemStack(Item.byName("minecraft:book")), new ArrayList<>(List.of(
                paper, paper.func_77946_l(), paper.func_77946_l(), new ItemStack(Item.byName("minecraft:leather"))))));
    }

    public static CraftingManager func_77594_a() {
        return INSTANCE;
    }

    public List<IRecipe> func_77592_b() {
        return recipes;
    }
}
