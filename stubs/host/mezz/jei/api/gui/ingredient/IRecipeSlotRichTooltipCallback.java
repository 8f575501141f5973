/* Stand-in for JEI's IRecipeSlotRichTooltipCallback (not the real one): adds lines to a slot's tooltip. */
package mezz.jei.api.gui.ingredient;

import mezz.jei.api.gui.builder.ITooltipBuilder;

@FunctionalInterface
public interface IRecipeSlotRichTooltipCallback {

    void onRichTooltip(IRecipeSlotView slot, ITooltipBuilder tooltip);
}
