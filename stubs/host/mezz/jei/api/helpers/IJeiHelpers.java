/* Stand-in for JEI's IJeiHelpers (not the real one): the helpers JEI hands to plugins. */
package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;

public interface IJeiHelpers {

    IGuiHelper getGuiHelper();

    IFocusFactory getFocusFactory();
}
