/* Stand-in for JEI's RecipeIngredientRole (not the real one): what a slot's ingredients are to its recipe. */
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT,
    /** Used by the recipe without being used up, e.g. the block or tool it is made with. */
    CATALYST
}
