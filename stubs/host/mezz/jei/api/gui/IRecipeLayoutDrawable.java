/* Stand-in for JEI's IRecipeLayoutDrawable (not the real one): a recipe laid out for showing; no member is called. */
package mezz.jei.api.gui;

public interface IRecipeLayoutDrawable<R> {
}
