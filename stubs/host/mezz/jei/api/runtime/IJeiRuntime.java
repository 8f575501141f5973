/* Stand-in for JEI's IJeiRuntime (not the real one): the running JEI, handed to plugins once registration is done. */
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {

    IRecipeManager getRecipeManager();

    IJeiHelpers getJeiHelpers();
}
