/*
 * Stand-in for the legacy thaumcraft.api.crafting.ShapelessArcaneRecipe (not the real class): an
 * output, a vis cost and the live list of ingredients (stacks, or live ore lists for ore names)
 * that getInput returns.
 */
package thaumcraft.api.crafting;

import java.util.ArrayList;
import net.minecraft.item.ItemStack;
import net.minecraftforge.oredict.OreDictionary;
import thaumcraft.api.aspects.AspectList;

public class ShapelessArcaneRecipe implements IArcaneRecipe {
    public ItemStack output;
    public AspectList aspects;
    public String research;
    private final ArrayList<Object> input = new ArrayList<>();

    public ShapelessArcaneRecipe(String research, ItemStack result, AspectList aspects, Object... recipe) {
        this.research = research;
        this.output = result == null ? null : result.func_77946_l();
        this.aspects = aspects;
        for (Object ingredient : recipe) {
            if (ingredient == null) throw new IllegalArgumentException("Null shapeless ingredient");
            input.add(OreDictionary.resolve(ingredient));
        }
    }

    public ArrayList<Object> getInput() {
        return input;
    }

    @Override
    public ItemStack getRecipeOutput() {
        return output;
    }

    @Override
    public AspectList getAspects() {
        return aspects;
    }

    @Override
    public String getResearch() {
        return research;
    }
}
