/*
 * Stand-in for JEI's IModPlugin (not the real one): a mod's JEI plugin, found through @JeiPlugin.
 * The host calls the hooks in JEI's order: registerItemSubtypes, registerIngredients,
 * registerCategories, registerRecipes, registerRecipeCatalysts, then onRuntimeAvailable.
 */
package mezz.jei.api;

import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

public interface IModPlugin {

    /** The plugin's id. */
    ResourceLocation getPluginUid();

    default void registerItemSubtypes(ISubtypeRegistration registration) {
    }

    default void registerIngredients(IModIngredientRegistration registration) {
    }

    default void registerCategories(IRecipeCategoryRegistration registration) {
    }

    default void registerRecipes(IRecipeRegistration registration) {
    }

    default void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
    }

    /** Called once every registration is done, with the running JEI. */
    default void onRuntimeAvailable(IJeiRuntime runtime) {
    }
}
