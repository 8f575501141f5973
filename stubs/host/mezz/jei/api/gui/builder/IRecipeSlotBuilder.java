/* Stand-in for JEI's IRecipeSlotBuilder (not the real one): one slot of a recipe layout. */
package mezz.jei.api.gui.builder;

import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;

public interface IRecipeSlotBuilder extends IIngredientAcceptor<IRecipeSlotBuilder> {

    /** Adds lines to the slot's tooltip. */
    IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback);

    /** Draws the slot's ingredients of that type with the renderer. */
    <T> IRecipeSlotBuilder setCustomRenderer(IIngredientType<T> type, IIngredientRenderer<T> renderer);

    /** The plain slot background. */
    IRecipeSlotBuilder setStandardSlotBackground();

    /** The large output slot background. */
    IRecipeSlotBuilder setOutputSlotBackground();
}
