/*
 * Stand-in for the legacy thaumcraft.common.lib.crafting.ArcaneWandRecipe (not the real class):
 * the dynamic arcane recipe that makes a wand from any registered cap and rod. It has no fixed
 * output or cost; readers expand it over the rod and cap registries.
 */
package thaumcraft.common.lib.crafting;

import net.minecraft.item.ItemStack;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.IArcaneRecipe;

public class ArcaneWandRecipe implements IArcaneRecipe {

    @Override
    public ItemStack getRecipeOutput() {
        return null;
    }

    @Override
    public AspectList getAspects() {
        return null;
    }

    @Override
    public String getResearch() {
        return "";
    }
}
