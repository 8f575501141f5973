/* Stand-in for JEI's IFocusFactory (not the real one): makes focus groups. */
package mezz.jei.api.recipe;

public interface IFocusFactory {

    /** The group without a focus: every recipe is shown. */
    IFocusGroup getEmptyFocusGroup();
}
