/*
 * Pairs a source TcRecipe with its converted input alternatives and its output stack.
 */
package github.com.gengyoubo.tcmodern.lib.jei;

import github.com.gengyoubo.tcmodern.api.recipe.TcRecipe;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * JEI's view of one converted recipe, keeping the source recipe it came from.
 */
public record JeiTcRecipe(
        TcRecipe source,
        List<List<ItemStack>> inputs,
        ItemStack output) {
    public JeiTcRecipe {
        // Makes each inner list unmodifiable; a null list or a null element throws.
        inputs = inputs.stream().map(List::copyOf).toList();
    }
}
