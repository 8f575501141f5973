/*
 * Stand-in for the legacy net.minecraft.item.crafting.IRecipe (not the real interface): a crafting
 * recipe; func_77571_b is its output.
 */
package net.minecraft.item.crafting;

import net.minecraft.item.ItemStack;

public interface IRecipe {
    ItemStack func_77571_b();
}
