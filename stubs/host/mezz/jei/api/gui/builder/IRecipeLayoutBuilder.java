/* Stand-in for JEI's IRecipeLayoutBuilder (not the real one): what a category's setRecipe lays a recipe out on. */
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {

    /** A slot at (x, y) of the category's area. */
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);

    /** Ingredients that take part in look-ups without being shown. */
    IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role);

    /** Marks the recipe as shapeless. */
    void setShapeless();
}
