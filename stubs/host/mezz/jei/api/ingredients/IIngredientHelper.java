/* Stand-in for JEI's IIngredientHelper (not the real one): identifies, names and copies ingredients of one type. */
package mezz.jei.api.ingredients;

import mezz.jei.api.ingredients.subtypes.UidContext;

import net.minecraft.resources.ResourceLocation;

public interface IIngredientHelper<V> {

    IIngredientType<V> getIngredientType();

    String getDisplayName(V ingredient);

    /** The same for ingredients JEI treats as one. */
    String getUniqueId(V ingredient, UidContext context);

    ResourceLocation getResourceLocation(V ingredient);

    String getDisplayModId(V ingredient);

    long getAmount(V ingredient);

    V copyWithAmount(V ingredient, long amount);

    V copyIngredient(V ingredient);

    V normalizeIngredient(V ingredient);

    /** The ingredient's main colours, for colour search. */
    Iterable<Integer> getColors(V ingredient);

    String getErrorInfo(V ingredient);
}
