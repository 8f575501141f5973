/*
 * Stand-in for JEI's IRecipeCategory (not the real one): one page kind. setRecipe lays a recipe
 * out in slots; draw and getTooltip add what the slots do not show.
 */
package mezz.jei.api.recipe.category;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public interface IRecipeCategory<T> {

    RecipeType<T> getRecipeType();

    Component getTitle();

    int getWidth();

    int getHeight();

    IDrawable getIcon();

    void setRecipe(IRecipeLayoutBuilder builder, T recipe, IFocusGroup focuses);

    /** Draws behind and between the slots. */
    default void draw(T recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
    }

    /** Adds the tooltip lines for the mouse at (x, y) outside the slots. */
    default void getTooltip(ITooltipBuilder tooltip, T recipe, IRecipeSlotsView slots, double x, double y) {
    }

    /** The recipe's id, or null when it has none. */
    @Nullable
    default ResourceLocation getRegistryName(T recipe) {
        return null;
    }
}
