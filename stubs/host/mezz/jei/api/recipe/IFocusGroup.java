/* Stand-in for JEI's IFocusGroup (not the real one): the ingredients a look-up focuses on; no member is called. */
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
