/* Stand-in for JEI's IRecipeSlotsView (not the real one): the laid-out slots of a recipe; no member is called. */
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
