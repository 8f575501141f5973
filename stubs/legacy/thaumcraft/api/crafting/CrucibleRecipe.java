/*
 * Stand-in for the legacy thaumcraft.api.crafting.CrucibleRecipe (not the real class): a catalyst
 * (a stack, or a live list of choices; an ore name becomes its live list), the aspects it is
 * dissolved into and the research key. Building one does not register it.
 */
package thaumcraft.api.crafting;

import net.minecraft.item.ItemStack;
import net.minecraftforge.oredict.OreDictionary;
import thaumcraft.api.aspects.AspectList;

public class CrucibleRecipe {
    private final ItemStack recipeOutput;
    public Object catalyst;
    public AspectList aspects;
    public String key;

    public CrucibleRecipe(String researchKey, ItemStack result, Object catalyst, AspectList tags) {
        this.key = researchKey;
        this.recipeOutput = result;
        this.catalyst = catalyst instanceof ItemStack || catalyst instanceof java.util.List
                ? catalyst : OreDictionary.resolve(catalyst);
        this.aspects = tags;
    }

    public ItemStack getRecipeOutput() {
        return recipeOutput;
    }
}
