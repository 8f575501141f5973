/*
 * Stand-in for the legacy thaumcraft.api.crafting.IArcaneRecipe (not the real interface): a recipe
 * of the arcane worktable, with its vis cost and research key.
 */
package thaumcraft.api.crafting;

import net.minecraft.item.ItemStack;
import thaumcraft.api.aspects.AspectList;

public interface IArcaneRecipe {
    ItemStack getRecipeOutput();

    AspectList getAspects();

    String getResearch();
}
