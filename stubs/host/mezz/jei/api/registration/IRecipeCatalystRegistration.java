/* Stand-in for JEI's IRecipeCatalystRegistration (not the real one): the blocks and tools each category's recipes are made with. */
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.item.ItemStack;

public interface IRecipeCatalystRegistration {

    void addRecipeCatalyst(ItemStack catalyst, RecipeType<?>... types);
}
