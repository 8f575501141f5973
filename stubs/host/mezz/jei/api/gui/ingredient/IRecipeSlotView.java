/* Stand-in for JEI's IRecipeSlotView (not the real one): one laid-out slot; no member is called. */
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotView {
}
