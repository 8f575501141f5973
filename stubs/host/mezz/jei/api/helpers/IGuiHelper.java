/* Stand-in for JEI's IGuiHelper (not the real one): makes drawables. */
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.ingredients.IIngredientType;

public interface IGuiHelper {

    /** A 16 x 16 drawable showing the ingredient. */
    <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient);
}
