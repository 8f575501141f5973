/*
 * Shows JEI pages for using a wand on a block to turn it into a result item. A wand list is the
 * catalyst, and a tooltip note goes with the result. A non-empty structure string marks a
 * multiblock conversion: the block slot is then hidden behind a FormedStructures preview, and the
 * hint text switches to the sneak-click and modern-desk keys. draw mirrors the slot coordinates
 * used in setRecipe, so frames and the arrow sit between the slots.
 */
package github.com.gengyoubo.tcmodern.lib.jei;

import github.com.gengyoubo.tcmodern.lib.client.formed.FormedStructures;

import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class WandConversionCategory implements IRecipeCategory<WandConversionCategory.Recipe> {
    /**
     * An empty structure means a plain single-block conversion; the four-argument constructor
     * fills in that empty string.
     */
    public record Recipe(ItemStack block, List<ItemStack> wands, ItemStack result, String note, String structure) {
        public Recipe {
            block = block.m_255036_(1);
            wands = List.copyOf(wands);
            result = result.m_255036_(1);
        }
        public Recipe(ItemStack block, List<ItemStack> wands, ItemStack result, String note) {
            this(block, wands, result, note, "");
        }
    }

    /**
     * Renders nothing, so the structure preview drawn in draw shows through. Hovering still gives
     * a fixed two-line tooltip instead of the block's own.
     */
    private static final IIngredientRenderer<ItemStack> STRUCTURE_SLOT = new IIngredientRenderer<>() {
        @Override
        public void render(GuiGraphics graphics, ItemStack ingredient) {}

        @Override
        public List<Component> getTooltip(ItemStack ingredient, TooltipFlag flag) {
            return List.of(Component.m_237115_("jei.tc4modern.multiblock.research_table"),
                    Component.m_237115_("jei.tc4modern.wand.modern_desk"));
        }
    };

    public static final RecipeType<Recipe> TYPE = RecipeType.create("tc4modern", "wand_conversion", Recipe.class);

    private static final int WIDTH = 160;
    private static final int HEIGHT = 64;
    private static final int ROW = 26;
    private static final int BLOCK_X = 20;
    private static final int WAND_X = 72;
    private static final int RESULT_X = 124;
    private static final int INK = 0xFF505050;

    private final IDrawable icon;

    WandConversionCategory(IDrawable icon) {
        this.icon = icon;
    }

    @Override
    public RecipeType<Recipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("jei.tc4modern.wand_conversion");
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
        var source = builder.addSlot(RecipeIngredientRole.INPUT, BLOCK_X, ROW)
                .addItemStack(recipe.block());
        if (!recipe.structure().isEmpty()) {
            source.setCustomRenderer(VanillaTypes.ITEM_STACK, STRUCTURE_SLOT);
        }
        // Wands sit above the arrow at y 6, and any one of the listed wands is accepted, as the
        // added tooltip line says.
        builder.addSlot(RecipeIngredientRole.CATALYST, WAND_X, 6).addItemStacks(recipe.wands())
                .addRichTooltipCallback((slot, tooltip) -> tooltip.add(Component.m_237115_("jei.tc4modern.wand.any")));
        builder.addSlot(RecipeIngredientRole.OUTPUT, RESULT_X, ROW).addItemStack(recipe.result())
                .addRichTooltipCallback((slot, tooltip) -> tooltip.add(Component.m_237115_(recipe.note())));
    }

    @Override
    public void draw(Recipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        var font = Minecraft.m_91087_().f_91062_;
        if (TcRecipeCategory.hasBookArt()) {
            TcRecipeCategory.parchment(graphics, WIDTH, HEIGHT);
        } else {
            for (int x : new int[] { BLOCK_X, WAND_X, RESULT_X }) {
                // The wand frame uses y 6 to match its raised slot; the block and result frames
                // use ROW.
                frame(graphics, x, x == WAND_X ? 6 : ROW);
            }
        }
        // The preview is tried only for multiblock recipes. When FormedStructures.render returns
        // false, a short notice limited to 38 pixels is drawn in the preview's place instead.
        if (!recipe.structure().isEmpty() && !FormedStructures.render(graphics, recipe.structure(),
                28.0F, 33.0F, 33.0F, 17.0F, 45.0F, 30.0F)) {
            String unavailable = Component.m_237115_("jei.tc4modern.wand.preview_unavailable").getString();
            graphics.m_280056_(font, font.m_92834_(unavailable, 38), 10, 30, INK, false);
        }
        // A 2-pixel bar from x 42 to 116 links the block and result slots, with the ">" at 115
        // forming its head.
        graphics.m_280509_(42, ROW + 7, 116, ROW + 9, INK);
        graphics.m_280056_(font, ">", 115, ROW + 4, INK, false);
        String click = Component.m_237115_(recipe.structure().isEmpty()
                ? "jei.tc4modern.wand.click" : "jei.tc4modern.wand.sneak_click").getString();
        graphics.m_280056_(font, click, WIDTH / 2 - font.m_92895_(click) / 2, 38, INK, false);
        // Plain conversions show their own note key under the hint; multiblock ones show the
        // modern-desk requirement instead, cut to 152 pixels and centred.
        String note = font.m_92834_(Component.m_237115_(recipe.structure().isEmpty()
                ? recipe.note() : "jei.tc4modern.wand.modern_desk_required").getString(), WIDTH - 8);
        graphics.m_280056_(font, note, (WIDTH - font.m_92895_(note)) / 2, 52, INK, false);
    }

    private static void frame(GuiGraphics graphics, int x, int y) {
        // A copy of TcRecipeCategory.frame: an 18×18 grey border, then a 16×16 light fill.
        graphics.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF777777);
        graphics.m_280509_(x, y, x + 16, y + 16, 0xFFE8E8E8);
    }
}
