/* Stand-in for JEI's IIngredientType (not the real one): a kind of ingredient, named by its class. */
package mezz.jei.api.ingredients;

@FunctionalInterface
public interface IIngredientType<T> {

    Class<? extends T> getIngredientClass();
}
