/*
 * Adds a JEI page that pairs one item with the aspects it carries: the item is the input and each
 * aspect is an output slot. The aspects sit to the right of the item in rows of six, centred
 * vertically. The page borrows TcRecipeCategory's parchment when the book textures are present.
 */
package github.com.gengyoubo.tcmodern.lib.jei;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Native Thaumometer recipe consisting of one item and its natural aspect profile. */
final class ThaumometerCategory implements IRecipeCategory<ThaumometerCategory.Recipe> {
    record Recipe(ItemStack input, List<JeiAspect> essentia) {
        /**
         * The item is stored through input.m_255036_(1), and List.copyOf gives an unmodifiable
         * copy that rejects null entries.
         */
        Recipe {
            input = input.m_255036_(1);
            essentia = List.copyOf(essentia);
        }
    }

    static final RecipeType<Recipe> TYPE = RecipeType.create("tc4modern", "thaumometer", Recipe.class);
    static final int MAX_ESSENTIA = 24;
    private static final int PER_ROW = 6;
    private static final int ESSENTIA_X = 52;

    private static final int ROWS = (MAX_ESSENTIA + PER_ROW - 1) / PER_ROW;
    private static final int WIDTH = 160;
    private static final int HEIGHT = 80;
    private static final int INPUT_Y = 32;
    private static final int INK = 0xFF505050;
    private final IDrawable icon;

    ThaumometerCategory(IDrawable icon) {
        this.icon = icon;
    }

    @Override
    public RecipeType<Recipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("jei.tc4modern.thaumometer");
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Recipe recipe, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.INPUT, 12, INPUT_Y).addItemStack(recipe.input());
        int rows = (recipe.essentia().size() + PER_ROW - 1) / PER_ROW;
        // Centres the block of rows, which is rows × 18 − 2 pixels tall, in the 80-pixel panel.
        // Twenty-four aspects make 4 rows starting at (80 − 72 + 2) / 2 = 5, and an empty list
        // makes no slots.
        int top = (HEIGHT - rows * 18 + 2) / 2;
        for (int slot = 0; slot < recipe.essentia().size(); ++slot) {
            builder.addSlot(RecipeIngredientRole.OUTPUT, ESSENTIA_X + slot % PER_ROW * 18, top + slot / PER_ROW * 18)
                    .addIngredient(JeiAspect.TYPE, recipe.essentia().get(slot));
        }
    }

    @Override
    public void draw(Recipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        if (TcRecipeCategory.hasBookArt()) {
            TcRecipeCategory.parchment(graphics, WIDTH, HEIGHT);
        }
        // The arrow sits between the input at x 12 and the first aspect column at x 52.
        graphics.m_280056_(Minecraft.m_91087_().f_91062_, "→", 34, INPUT_Y + 4, INK, false);
    }
}
