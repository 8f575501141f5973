/*
 * Stand-in for the legacy thaumcraft.common.lib.crafting.ArcaneSceptreRecipe (not the real class):
 * the dynamic arcane recipe that makes a sceptre from any registered cap and rod, under the
 * SCEPTRE research. It has no fixed output or cost.
 */
package thaumcraft.common.lib.crafting;

import net.minecraft.item.ItemStack;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.IArcaneRecipe;

public class ArcaneSceptreRecipe implements IArcaneRecipe {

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
        return "SCEPTRE";
    }
}
