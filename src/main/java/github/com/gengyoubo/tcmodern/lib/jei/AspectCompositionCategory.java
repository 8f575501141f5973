/*
 * Defines a JEI category with one page per aspect, laid out as first component, second component
 * and then the aspect itself. setRecipe fills the three slots with JeiAspect ingredients looked up
 * by tag. draw adds the optional parchment background plus the "+" and arrow glyphs between the
 * slots.
 */
package github.com.gengyoubo.tcmodern.lib.jei;

import github.com.gengyoubo.tcmodern.api.aspect.TcAspect;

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

/** Explains how each non-primal aspect is composed from two parents. */
public final class AspectCompositionCategory implements IRecipeCategory<TcAspect> {
    public static final RecipeType<TcAspect> TYPE = RecipeType.create("tc4modern",
            "aspect_composition", TcAspect.class);

    private static final int WIDTH = 120, HEIGHT = 34;
    private static final int SLOT_Y = 9;
    private static final int INK = 0xFF505050;

    @Override public RecipeType<TcAspect> getRecipeType() { return TYPE; }
    @Override public Component getTitle() { return Component.m_237115_("jei.tc4modern.aspect_composition"); }
    @Override public int getWidth() { return WIDTH; }
    @Override public int getHeight() { return HEIGHT; }
    @Override public ResourceLocation getRegistryName(TcAspect aspect) {
        return ResourceLocation.fromNamespaceAndPath("tc4modern", "aspect/" + aspect.tag());
    }

    @Override public IDrawable getIcon() {
        return new IDrawable() {
            @Override public int getWidth() { return 16; }
            @Override public int getHeight() { return 16; }
            @Override public void draw(GuiGraphics g, int x, int y) {
                // Uses the first non-primal aspect in JeiAspect's published order; before any
                // aspects are published, or if all of them are primal, the icon draws nothing.
                JeiAspect.all().stream().filter(a -> !a.primal()).findFirst()
                        .ifPresent(a -> JeiAspect.renderIcon(g, a, x, y));
            }
        };
    }

    /**
     * Expects a non-primal aspect with at least two component tags; fewer makes get(1) throw, and
     * any components beyond the second are not shown.
     */
    @Override public void setRecipe(IRecipeLayoutBuilder b, TcAspect aspect, IFocusGroup focuses) {
        b.addSlot(RecipeIngredientRole.INPUT, 16, SLOT_Y).addIngredient(JeiAspect.TYPE,
                JeiAspect.of(aspect.components().get(0)));
        b.addSlot(RecipeIngredientRole.INPUT, 48, SLOT_Y).addIngredient(JeiAspect.TYPE,
                JeiAspect.of(aspect.components().get(1)));
        // Amount 0 makes the renderer skip the number, so the result shows only its icon.
        b.addSlot(RecipeIngredientRole.OUTPUT, 88, SLOT_Y).addIngredient(JeiAspect.TYPE,
                new JeiAspect(aspect, 0));
    }

    @Override public void draw(TcAspect aspect, IRecipeSlotsView slots, GuiGraphics g,
                               double mouseX, double mouseY) {
        if (TcRecipeCategory.hasBookArt()) TcRecipeCategory.parchment(g, WIDTH, HEIGHT);
        Font f = Minecraft.m_91087_().f_91062_;
        // x 37 and 68 lie between the slots at x 16, 48 and 88, so each glyph sits between two
        // neighbouring slots.
        g.m_280056_(f, "+", 37, 13, INK, false);
        g.m_280056_(f, "\u2192", 68, 13, INK, false);
    }
}
