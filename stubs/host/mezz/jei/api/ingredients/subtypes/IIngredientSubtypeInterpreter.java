/*
 * Stand-in for JEI's IIngredientSubtypeInterpreter (not the real one): the subtype of an
 * ingredient, a string; ingredients of one item with the same string are one ingredient to JEI.
 */
package mezz.jei.api.ingredients.subtypes;

@FunctionalInterface
public interface IIngredientSubtypeInterpreter<T> {

    String apply(T ingredient, UidContext context);
}
