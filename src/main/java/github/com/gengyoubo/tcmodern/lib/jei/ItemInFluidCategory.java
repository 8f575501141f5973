/*
 * Defines a JEI category for one-step conversions: an item stack and a slot holding 1000 of
 * Fluids.f_76193_ are the inputs, and the result stack is the output. The caller supplies the
 * Recipe instances, which are normalized when they are constructed. setRecipe places the three
 * slots on one row at y 32. draw adds the connecting arrows and two centered translated lines
 * underneath.
 */
package github.com.gengyoubo.tcmodern.lib.jei;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;

/** JEI page for items that turn into another item in water. */
public final class ItemInFluidCategory implements IRecipeCategory<ItemInFluidCategory.Recipe> {
    public record Recipe(ItemStack ingredient, ItemStack result) {
        /**
         * Stores the results of m_255036_(1) rather than the stacks as passed; a null stack throws
         * NullPointerException here.
         */
        public Recipe {
            ingredient = ingredient.m_255036_(1);
            result = result.m_255036_(1);
        }
    }

    public static final RecipeType<Recipe> TYPE = RecipeType.create(
            "tc4modern", "item_in_fluid", Recipe.class);

    private static final int WIDTH = 160, HEIGHT = 82;
    private static final int ITEM_X = 22, WATER_X = 70, RESULT_X = 126, ROW_Y = 32;
    private static final int INK = 0xFF505050;

    private final IDrawable icon;
    /**
     * Package-private, so the icon comes from code in this package.
     */
    ItemInFluidCategory(IDrawable icon) { this.icon = icon; }

    @Override public RecipeType<Recipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.m_237115_("jei.tc4modern.item_in_fluid"); }
    @Override public int getWidth() { return WIDTH; }
    @Override public int getHeight() { return HEIGHT; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public ResourceLocation getRegistryName(Recipe recipe) {
        // Returns the same location for every recipe, whatever its stacks.
        return ResourceLocation.fromNamespaceAndPath("tc4modern", "purifying_fluid");
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Recipe recipe, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.INPUT, ITEM_X, ROW_Y).setStandardSlotBackground()
                .addItemStack(recipe.ingredient())
                .addRichTooltipCallback((s, t) -> t.add(Component.m_237115_("jei.tc4modern.item_in_fluid.stack")));
        // This slot is the same for every recipe; only the item and result slots vary.
        builder.addSlot(RecipeIngredientRole.INPUT, WATER_X, ROW_Y).setStandardSlotBackground()
                .addFluidStack(Fluids.f_76193_, 1000L)
                .addRichTooltipCallback((s, t) -> t.add(Component.m_237115_("jei.tc4modern.item_in_fluid.source")));
        // Lets a water bucket lookup find this recipe as well.
        builder.addInvisibleIngredients(RecipeIngredientRole.INPUT)
                .addItemStack(new ItemStack(Items.f_42447_));
        builder.addSlot(RecipeIngredientRole.OUTPUT, RESULT_X, ROW_Y).setOutputSlotBackground()
                .addItemStack(recipe.result());
    }

    @Override
    public void draw(Recipe recipe, IRecipeSlotsView slots, GuiGraphics g,
                     double mouseX, double mouseY) {
        // Arrow arching from the item down into the water, then an arrow to the result.
        g.m_280509_(29, 12, 32, 28, INK);
        g.m_280509_(29, 12, 80, 15, INK);
        g.m_280509_(77, 12, 80, 28, INK);
        // Each step moves both x bounds in by one and both y bounds down by one, going from 73..84
        // to 77..80, which narrows toward the shaft drawn at 77..80 above.
        for (int i = 0; i < 5; i++) g.m_280509_(73 + i, 23 + i, 84 - i, 24 + i, INK);
        g.m_280509_(94, 39, 118, 42, INK);
        // Draws one-column strips from x 113 to 118 whose y span shrinks from 34..47 to 39..42,
        // ending level with the shaft drawn just above.
        for (int i = 0; i < 6; i++) g.m_280509_(113 + i, 34 + i, 114 + i, 47 - i, INK);
        centered(g, "jei.tc4modern.item_in_fluid.source", 57);
        centered(g, "jei.tc4modern.item_in_fluid.wait", 69);
    }

    private static void centered(GuiGraphics g, String key, int y) {
        Font f = Minecraft.m_91087_().f_91062_;
        // The text is first limited to WIDTH - 8 = 152 by f.m_92834_; then x = (WIDTH -
        // f.m_92895_(text)) / 2, so a value of 60 gives x 50.
        String text = f.m_92834_(Component.m_237115_(key).getString(), WIDTH - 8);
        g.m_280056_(f, text, (WIDTH - f.m_92895_(text)) / 2, y, INK, false);
    }
}
