/*
 * Stand-in for the legacy net.minecraftforge.oredict.ShapelessOreRecipe (not the real class): an
 * output and a list of ingredients (stacks or live ore lists).
 */
package net.minecraftforge.oredict;

import java.util.ArrayList;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;

public class ShapelessOreRecipe implements IRecipe {
    protected ItemStack output;
    protected ArrayList<Object> input = new ArrayList<>();

    public ShapelessOreRecipe(ItemStack result, Object... recipe) {
        output = result == null ? null : result.func_77946_l();
        for (Object ingredient : recipe) input.add(OreDictionary.resolve(ingredient));
    }

    @Override
    public ItemStack func_77571_b() {
        return output;
    }
}
