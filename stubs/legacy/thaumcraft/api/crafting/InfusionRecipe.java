/*
 * Stand-in for the legacy thaumcraft.api.crafting.InfusionRecipe (not the real class): a central
 * item, the components around it, the essentia, the instability and the output (an ItemStack or
 * another object).
 */
package thaumcraft.api.crafting;

import net.minecraft.item.ItemStack;
import thaumcraft.api.aspects.AspectList;

public class InfusionRecipe {
    protected AspectList aspects;
    protected String research;
    protected ItemStack[] components;
    protected ItemStack recipeInput;
    protected Object recipeOutput;
    protected int instability;

    public InfusionRecipe(String research, Object output, int instability, AspectList aspects,
                          ItemStack input, ItemStack[] recipe) {
        this.research = research;
        this.recipeOutput = output;
        this.instability = instability;
        this.aspects = aspects;
        this.recipeInput = input;
        this.components = recipe;
    }

    public ItemStack getRecipeInput() {
        return recipeInput;
    }

    public ItemStack[] getComponents() {
        return components;
    }

    public Object getRecipeOutput() {
        return recipeOutput;
    }

    public AspectList getAspects() {
        return aspects;
    }

    public String getResearch() {
        return research;
    }

    public int getInstability() {
        return instability;
    }
}
