/*
 * Defines the JEI page for the Thaumcraft multiblocks that Tc4Multiblocks builds: the blocks each
 * one takes, every material at its count, in a grid on the left, the tools that form it as
 * catalysts above the arrow, what it turns into on the right, its vis cost in a row below and the
 * research line at the bottom. Slots and art follow TcRecipeCategory's page, whose parchment,
 * frames and research helpers are reused; trigger blocks, the ones the tool is used on, get a gold
 * frame.
 */
package github.com.gengyoubo.tcmodern.lib.jei;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class MultiblockCategory implements IRecipeCategory<MultiblockCategory.Recipe> {
    /**
     * One multiblock: its parts placed in a sizeX × sizeY × sizeZ box (y counts layers), the same
     * parts counted as materials, the tools that form it, its vis cost and the blocks it becomes.
     * An empty research key means none is needed.
     */
    public record Recipe(String id, String research, List<Placed> blocks, int sizeX, int sizeY, int sizeZ,
            List<Material> materials, List<ItemStack> tools, List<JeiAspect> aspects, List<ItemStack> results) {
        public Recipe {
            blocks = List.copyOf(blocks);
            materials = List.copyOf(materials);
            tools = tools.stream().map(stack -> stack.m_255036_(1)).toList();
            aspects = List.copyOf(aspects);
            results = results.stream().map(stack -> stack.m_255036_(1)).toList();
        }
    }

    /**
     * A kind of block in the structure: its host state (null when the legacy block has none), the
     * items it can be placed from (empty when none maps), whether it is a trigger, and the legacy
     * key and metadata it came from ("" and 0 for a vanilla block).
     */
    public record Part(@Nullable BlockState state, List<ItemStack> items, boolean trigger, String legacyKey,
            int legacyMeta) {
        public Part {
            items = items.stream().map(ItemStack::m_41777_).toList();
        }

        public Part(@Nullable BlockState state, List<ItemStack> items, boolean trigger) {
            this(state, items, trigger, "", 0);
        }

        /** The same part as a trigger block. */
        public Part asTrigger() {
            return new Part(state, items, true, legacyKey, legacyMeta);
        }
    }

    /** A part at (x, y, z) of the structure, y being its layer. */
    public record Placed(int x, int y, int z, Part part) {}

    /** A part and how many of it the structure takes. */
    public record Material(Part part, int count) {}

    public static final RecipeType<Recipe> TYPE = RecipeType.create("tc4modern", "multiblock", Recipe.class);

    private static final int WIDTH = TcRecipeCategory.WIDTH;
    private static final int HEIGHT = TcRecipeCategory.HEIGHT;
    private static final int SLOT = 18;
    private static final int TOP = 8;
    private static final int MATERIAL_X = 8;
    private static final int COLUMNS = 3;
    private static final int TOOL_X = 72;
    private static final int RESULT_X = 124;
    private static final int RESULT_Y = TOP + SLOT;
    private static final int ASPECT_Y = 96;
    private static final int INK = 0xFF505050;
    private static final int TRIGGER = 0xFFC8A040;

    private final IDrawable icon;

    MultiblockCategory(IDrawable icon) {
        this.icon = icon;
    }

    @Override
    public RecipeType<Recipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("jei.tc4modern.multiblock");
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
    public ResourceLocation getRegistryName(Recipe recipe) {
        return ResourceLocation.fromNamespaceAndPath("tc4modern", "multiblock/" + recipe.id());
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Recipe recipe, IFocusGroup focuses) {
        for (int index = 0; index < recipe.materials().size(); ++index) {
            Material material = recipe.materials().get(index);
            // A part with no item gets no slot, but keeps its grid cell, so the other materials
            // keep their places. Every alternative item shows the full count.
            if (material.part().items().isEmpty()) {
                continue;
            }
            builder.addSlot(RecipeIngredientRole.INPUT, materialX(index), materialY(index))
                    .addItemStacks(material.part().items().stream()
                            .map(stack -> stack.m_255036_(material.count())).toList());
        }
        // Any one of the tools forms the structure, so they share one slot above the arrow.
        if (!recipe.tools().isEmpty()) {
            builder.addSlot(RecipeIngredientRole.CATALYST, TOOL_X, TOP).addItemStacks(recipe.tools());
        }
        if (!recipe.results().isEmpty()) {
            builder.addSlot(RecipeIngredientRole.OUTPUT, RESULT_X, RESULT_Y).addItemStacks(recipe.results());
        }
        // The vis row is centred on x 80 like the aspect rows of TcRecipeCategory.
        MutableComponent note = Component.m_237115_("jei.tc4modern.vis");
        int left = 80 - (recipe.aspects().size() * SLOT - 2) / 2;
        for (int index = 0; index < recipe.aspects().size(); ++index) {
            builder.addSlot(RecipeIngredientRole.INPUT, left + index * SLOT, ASPECT_Y)
                    .addIngredient(JeiAspect.TYPE, recipe.aspects().get(index))
                    .addRichTooltipCallback((slot, tooltip) -> tooltip.add(note));
        }
    }

    @Override
    public void draw(Recipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        boolean art = TcRecipeCategory.hasBookArt();
        if (art) {
            TcRecipeCategory.parchment(graphics, WIDTH, HEIGHT);
        } else {
            TcRecipeCategory.frame(graphics, TOOL_X, TOP);
            TcRecipeCategory.frame(graphics, RESULT_X, RESULT_Y);
        }
        for (int index = 0; index < recipe.materials().size(); ++index) {
            int x = materialX(index);
            int y = materialY(index);
            if (recipe.materials().get(index).part().trigger()) {
                // Drawn with or without the book art, so the trigger stands out on both.
                graphics.m_280509_(x - 1, y - 1, x + 17, y + 17, TRIGGER);
                graphics.m_280509_(x, y, x + 16, y + 16, 0xFFE8E8E8);
            } else if (!art) {
                TcRecipeCategory.frame(graphics, x, y);
            }
        }
        // The bar runs from the material grid to the result, with the ">" at 115 as its head.
        graphics.m_280509_(64, RESULT_Y + 7, 116, RESULT_Y + 9, INK);
        graphics.m_280056_(Minecraft.m_91087_().f_91062_, ">", 115, RESULT_Y + 4, INK, false);
        TcRecipeCategory.centered(graphics, TcRecipeCategory.research(recipe.research()).getString(),
                TcRecipeCategory.RESEARCH_Y);
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, Recipe recipe, IRecipeSlotsView slots, double x, double y) {
        // The same band over the research line as on TcRecipeCategory's pages.
        if (y >= TcRecipeCategory.RESEARCH_Y - 2 && y < TcRecipeCategory.RESEARCH_Y + 10) {
            tooltip.addAll(List.of(TcRecipeCategory.research(recipe.research()),
                    Component.m_237115_("jei.tc4modern.view_only")));
        }
    }

    private static int materialX(int index) {
        return MATERIAL_X + index % COLUMNS * SLOT;
    }

    private static int materialY(int index) {
        return TOP + index / COLUMNS * SLOT;
    }
}
