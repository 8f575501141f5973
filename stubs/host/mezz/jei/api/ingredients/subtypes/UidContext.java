/* Stand-in for JEI's UidContext (not the real one): what an ingredient id is asked for, the ingredient list or recipes. */
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
    Ingredient,
    Recipe
}
