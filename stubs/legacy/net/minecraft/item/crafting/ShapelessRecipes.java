/*
 * Stand-in for the legacy net.minecraft.item.crafting.ShapelessRecipes (not the real class): a
 * vanilla shapeless recipe; field_77579_b is the list of input stacks.
 */
package net.minecraft.item.crafting;

import java.util.List;
import net.minecraft.item.ItemStack;

public class ShapelessRecipes implements IRecipe {
    public final List<ItemStack> field_77579_b;
    private final ItemStack output;

    public ShapelessRecipes(ItemStack output, List<ItemStack> input) {
        this.output = output;
        this.field_77579_b = input;
    }

    @Override
    public ItemStack func_77571_b() {
        return output;
    }
}
