/* Stand-in for JEI's IRecipeManager (not the real one): the registered categories and recipes at run time. */
package mezz.jei.api.recipe;

import java.util.Optional;

import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeManager {

    <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> type);

    <T> IRecipeCategory<T> getRecipeCategory(RecipeType<T> type);

    /** The recipe laid out by its category, or empty when it cannot be. */
    <T> Optional<IRecipeLayoutDrawable<T>> createRecipeLayoutDrawable(IRecipeCategory<T> category, T recipe,
            IFocusGroup focuses);
}
