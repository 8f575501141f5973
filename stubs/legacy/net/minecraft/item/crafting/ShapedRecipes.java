/*
 * Stand-in for the legacy net.minecraft.item.crafting.ShapedRecipes (not the real class): a
 * vanilla shaped recipe. field_77576_b width, field_77577_c height, field_77574_d the row-major
 * stacks (null = empty cell).
 */
package net.minecraft.item.crafting;

import net.minecraft.item.ItemStack;

public class ShapedRecipes implements IRecipe {
    public final int field_77576_b;
    public final int field_77577_c;
    public final ItemStack[] field_77574_d;
    private final ItemStack output;

    public ShapedRecipes(int width, int height, ItemStack[] input, ItemStack output) {
        this.field_77576_b = width;
        this.field_77577_c = height;
        this.field_77574_d = input;
        this.output = output;
    }

    @Override
    public ItemStack func_77571_b() {
        return output;
    }
}
