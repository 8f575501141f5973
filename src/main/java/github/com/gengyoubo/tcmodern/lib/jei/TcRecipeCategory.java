/*
 * Builds the shared JEI page for arcane, crucible and infusion recipes, placing slots and art in a
 * 160×140 panel. setRecipe asks position, output and aspect for slot coordinates, and draw asks
 * the same position and output helpers, so frames and overlay pieces line up with the slots. All
 * coordinates begin as book-page units, and itemX/itemY turn them into panel pixels through LEFT,
 * TOP and SCALE. The static helpers (parchment, hasBookArt, research, centered, frame,
 * crucibleAspect) are public so other categories can draw the same page style.
 */
package github.com.gengyoubo.tcmodern.lib.jei;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipe;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;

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
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Top-down, aspect-bearing recipe layout using the research-book art. */
public final class TcRecipeCategory implements IRecipeCategory<JeiTcRecipe> {
    static final int MAX_ASPECTS = 16;
    static final int MAX_COMPONENTS = 16;

    private static final ResourceLocation BOOK = ResourceLocation
            .fromNamespaceAndPath("thaumcraft", "textures/gui/gui_researchbook.png");
    private static final ResourceLocation OVERLAY = ResourceLocation
            .fromNamespaceAndPath("thaumcraft", "textures/gui/gui_researchbook_overlay.png");
    public static final int WIDTH = 160;
    public static final int HEIGHT = 140;
    private static final float SCALE = 0.5625F;
    /**
     * Math.round rounds the half upward, so LEFT is 49.
     */
    private static final int LEFT = Math.round(48.5F);
    private static final int TOP = 4;
    public static final int RESEARCH_Y = 128;
    private static final int INSTABILITY_Y = 117;
    private static final int ASPECT = 18;
    private static final int INK = 0xFF505050;

    private final RecipeType<JeiTcRecipe> type;
    private final String title;
    private final IDrawable icon;

    TcRecipeCategory(RecipeType<JeiTcRecipe> type, String title, IDrawable icon) {
        this.type = type;
        this.title = title;
        this.icon = icon;
    }

    @Override
    public RecipeType<JeiTcRecipe> getRecipeType() {
        return type;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_(title);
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
    public ResourceLocation getRegistryName(JeiTcRecipe recipe) {
        // The source recipe id becomes the path under the tc4modern namespace, so it must be a
        // valid resource path.
        return ResourceLocation.fromNamespaceAndPath("tc4modern", recipe.source().id());
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, JeiTcRecipe recipe, IFocusGroup focuses) {
        for (int slot = 0; slot < recipe.inputs().size(); ++slot) {
            // Empty inputs get no slot, but the loop index still picks the grid cell, so later
            // items keep their places and the grid shows gaps.
            if (recipe.inputs().get(slot).isEmpty()) {
                continue;
            }
            int[] position = position(recipe.source(), slot);
            builder.addSlot(RecipeIngredientRole.INPUT, position[0], position[1])
                    .addItemStacks(recipe.inputs().get(slot));
        }
        int[] output = output(recipe.source());
        builder.addSlot(RecipeIngredientRole.OUTPUT, output[0], output[1]).addItemStack(recipe.output());
        // Built once and shared by every aspect slot's tooltip: arcane recipes label aspects with
        // the vis key, all other kinds with the essentia key.
        MutableComponent note = Component.m_237115_(isArcane(recipe.source()) ? "jei.tc4modern.vis"
                : "jei.tc4modern.essentia");
        for (int index = 0; index < recipe.source().aspects().size(); ++index) {
            int[] at = aspect(recipe.source(), index);
            builder.addSlot(RecipeIngredientRole.INPUT, at[0], at[1])
                    .addIngredient(JeiAspect.TYPE, JeiAspect.of(recipe.source().aspects().get(index)))
                    .addRichTooltipCallback((slot, tooltip) -> tooltip.add(note));
        }
        if (recipe.source().kind() == TcRecipe.Kind.ARCANE_SHAPELESS) {
            // Only ARCANE_SHAPELESS is marked shapeless; the other kinds keep their fixed layout.
            builder.setShapeless();
        }
    }

    @Override
    public void draw(JeiTcRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        TcRecipe source = recipe.source();
        boolean art = hasBookArt();
        // Blending stays on for the parchment, the overlay pieces and both text lines, and is
        // turned off only at the end of draw.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        if (art) {
            parchment(graphics, WIDTH, HEIGHT);
            switch (source.kind()) {
                case ARCANE_SHAPED, ARCANE_SHAPELESS -> {
                    // Research book gui_researchbook_overlay.png: craft grid, result, and vis slot.
                    overlay(graphics, 0, 0, 2, 27, 112, 15, 52, 52);
                    overlay(graphics, 0, 0, 20, 7, 20, 3, 16, 16);
                    // The last argument drops to 0.4 for the vis-slot piece only, and is put back
                    // to 1.0 right after so later pieces draw as before.
                    graphics.m_280246_(1.0F, 1.0F, 1.0F, 0.4F);
                    overlay(graphics, 0, 164, 0, 0, 68, 76, 12, 12);
                    graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
                }
                case CRUCIBLE -> crucibleArt(graphics);
                case INFUSION -> {
                    overlay(graphics, 0, 20, 0, 0, 0, 3, 56, 17);
                    overlay(graphics, 0, 58, 0, 0, 200, 77, 60, 44);
                }
            }
        } else {
            // Without the book textures, draw plain item frames.
            for (int slot = 0; slot < recipe.inputs().size(); ++slot) {
                int[] position = position(source, slot);
                frame(graphics, position[0], position[1]);
            }
            int[] output = output(source);
            frame(graphics, output[0], output[1]);
        }
        if (source.kind() == TcRecipe.Kind.INFUSION) {
            // Two instability points make one level, capped at 5: instability 7 gives level 3, and
            // 12 gives 5.
            int level = Math.min(5, source.instability() / 2);
            // The two-part wording is used only when both the base key and the level key pass the
            // I18n check; otherwise the raw number goes into the instability key.
            String text = I18n.m_118936_("tc.inst") && I18n.m_118936_("tc.inst." + level)
                    ? I18n.m_118938_("tc.inst") + " " + I18n.m_118938_("tc.inst." + level)
                    : Component.m_237110_("jei.tc4modern.instability", source.instability()).getString();
            centered(graphics, text, INSTABILITY_Y);
        }
        centered(graphics, research(source).getString(), RESEARCH_Y);
        RenderSystem.disableBlend();
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, JeiTcRecipe recipe, IRecipeSlotsView slots, double x, double y) {
        // The band from 126 up to 137 covers the research line drawn at RESEARCH_Y.
        if (y >= RESEARCH_Y - 2 && y < RESEARCH_Y + 10) {
            tooltip.addAll(List.of(research(recipe.source()),
                    Component.m_237115_("jei.tc4modern.view_only")));
        }
    }

    /** Parchment frame separate from the grid art. */
    public static void parchment(GuiGraphics graphics, int width, int height) {
        graphics.m_280411_(BOOK, 0, 0, width, height, 258.0F, 4.0F, 234, 348, 512, 512);
    }

    public static boolean hasBookArt() {
        return available(BOOK) && available(OVERLAY);
    }

    private static Component research(TcRecipe recipe) {
        return research(recipe.research());
    }

    /**
     * An empty key shows the no-research text instead of a name.
     */
    public static Component research(String key) {
        if (key.isEmpty()) {
            return Component.m_237115_("jei.tc4modern.no_research");
        }
        return Component.m_237110_("jei.tc4modern.research", researchName(key));
    }

    /**
     * A name from the runtime's TcThaumonomicon.translate is used only when it is non-empty and
     * differs from the prefixed key. Without a runtime, the prefixed key itself comes back and is
     * rejected, so the I18n check decides next, and the bare key is the last fallback.
     */
    public static String researchName(String key) {
        String name = "tc.research_name." + key;
        String legacy = TcModernApi.runtime()
                .map(runtime -> TcThaumonomicon.translate(runtime, name))
                .orElse(name);
        if (!legacy.isEmpty() && !legacy.equals(name)) {
            return legacy;
        }
        return I18n.m_118936_(name) ? I18n.m_118938_(name) : key;
    }

    /**
     * The coordinate is an item's top-left corner on the book page, and adding 8 gives its centre.
     * That centre is scaled by 0.5625 and offset by LEFT, then 8 is taken away again. For example,
     * itemX(48) = round(49 + 56 × 0.5625) − 8 = round(80.5) − 8 = 73.
     */
    public static int itemX(float coordinate) {
        return Math.round(LEFT + (coordinate + 8.0F) * SCALE) - 8;
    }

    /**
     * Same mapping on the vertical axis with TOP: itemY(22) = round(4 + 30 × 0.5625) − 8 = 21 − 8
     * = 13.
     */
    public static int itemY(float coordinate) {
        return Math.round(TOP + (coordinate + 8.0F) * SCALE) - 8;
    }

    private static int[] position(TcRecipe recipe, int slot) {
        return switch (recipe.kind()) {
            // Shaped grids wrap at the recipe's own width, so with width 2 slot 3 lands in column
            // 1, row 1 at page (48, 98), which maps to panel (73, 64).
            case ARCANE_SHAPED -> new int[] { itemX(16 + slot % recipe.width() * 32), itemY(66 + slot / recipe.width() * 32) };
            // Shapeless recipes always wrap at three columns.
            case ARCANE_SHAPELESS -> new int[] { itemX(16 + slot % 3 * 32), itemY(66 + slot / 3 * 32) };
            case CRUCIBLE -> new int[] { itemX(26), itemY(72) };
            case INFUSION -> {
                // Slot 0 is the centre item; every other input sits on a ring around page point
                // (56, 102).
                if (slot == 0) {
                    yield new int[] { itemX(48), itemY(94) };
                }
                // Only ring slots (slot ≥ 1) reach this division, so count is at least 1 here.
                int count = recipe.inputs().size() - 1;
                // Degrees to radians.
                float angle = (-90.0F + 360.0F / count * (slot - 1)) * 0.017453292F;
                yield new int[] { itemX(56 + Mth.m_14089_(angle) * 40.0F - 8.0F),
                        itemY(102 + Mth.m_14031_(angle) * 40.0F - 8.0F) };
            }
        };
    }

    private static int[] output(TcRecipe recipe) {
        return switch (recipe.kind()) {
            case ARCANE_SHAPED, ARCANE_SHAPELESS -> new int[] { itemX(48), itemY(22) };
            case CRUCIBLE -> new int[] { itemX(48), itemY(36) };
            case INFUSION -> new int[] { itemX(48), itemY(28) };
        };
    }

    private static int[] aspect(TcRecipe recipe, int slot) {
        int total = recipe.aspects().size();
        // Crucible pages hold five aspects per row, other kinds eight.
        int columns = recipe.kind() == TcRecipe.Kind.CRUCIBLE ? CRUCIBLE_ASPECTS_PER_ROW : 8;
        int rows = (total + columns - 1) / columns;
        int row = slot / columns;
        // Only the last row can be short. With 10 aspects in rows of 8, slot 9 is in row 1, which
        // holds 2.
        int inRow = Math.min(columns, total - row * columns);
        int top = switch (recipe.kind()) {
            case ARCANE_SHAPED, ARCANE_SHAPELESS -> itemY(172);
            case CRUCIBLE -> crucibleAspectTop(rows);
            // The infusion block starts at itemY(164) = 93, or higher if it would overlap the
            // instability line. With two rows, 117 − 2 − 36 = 79 wins.
            case INFUSION -> Math.min(itemY(164), INSTABILITY_Y - 2 - ASPECT * rows);
        };
        // A row is inRow × 18 − 2 pixels wide (16-pixel icons with 2-pixel gaps) and is centred on
        // x 80. The two-aspect row above starts at 80 − 17 = 63, so slot 9 sits at x 81.
        int left = 80 - (inRow * ASPECT - 2) / 2;
        return new int[] { left + slot % columns * ASPECT, top + row * ASPECT };
    }

    static final int CRUCIBLE_ASPECTS_PER_ROW = 5;

    static int crucibleAspectTop(int rows) {
        // itemY(128) is 73, and each extra row lifts the block by 9 pixels, half a slot. Two rows
        // start at 64, so the block grows upward as well as downward from the research line.
        return itemY(RESEARCH_Y) - 9 * (rows - 1);
    }

    /** Repeated-row layout for crucible aspects, usable without JEI's runtime. */
    public static int[] crucibleAspect(int total, int slot) {
        int columns = CRUCIBLE_ASPECTS_PER_ROW;
        int rows = (total + columns - 1) / columns;
        int row = slot / columns;
        int inRow = Math.min(columns, total - row * columns);
        int left = 80 - (inRow * ASPECT - 2) / 2;
        return new int[] { left + slot % columns * ASPECT, crucibleAspectTop(rows) + row * ASPECT };
    }

    public static void crucibleArt(GuiGraphics graphics) {
        // gui_researchbook_overlay.png pieces for the crucible page.
        overlay(graphics, 0, 28, 0, 0, 0, 3, 56, 17);
        overlay(graphics, 0, 92, 0, 0, 0, 20, 56, 48);
        overlay(graphics, 42, 76, 0, 0, 100, 84, 11, 13);
    }

    private static void overlay(GuiGraphics graphics, int pageX, int pageY, int x, int y, int u, int v, int width,
            int height) {
        PoseStack pose = graphics.m_280168_();
        // This pose call and the one after the draw form a matched pair, so the translate and
        // scale apply only to this overlay piece.
        pose.m_85836_();
        // pageX and pageY are book-page units turned into panel pixels the same way as
        // itemX/itemY. The texture region is then drawn at 2 × SCALE = 1.125 size.
        pose.m_252880_(LEFT + pageX * SCALE, TOP + pageY * SCALE, 0.0F);
        pose.m_85841_(2.0F * SCALE, 2.0F * SCALE, 1.0F);
        graphics.m_280218_(OVERLAY, x, y, u, v, width, height);
        pose.m_85849_();
    }

    public static void centered(GuiGraphics graphics, String text, int y) {
        Font font = Minecraft.m_91087_().f_91062_;
        // Text is cut to WIDTH − 8 = 152 pixels, then centred using its measured width.
        text = font.m_92834_(text, WIDTH - 8);
        graphics.m_280056_(font, text, (WIDTH - font.m_92895_(text)) / 2, y, INK, false);
    }

    private static boolean available(ResourceLocation texture) {
        // Whether the texture can be found in the client's resources; hasBookArt needs both the
        // book and the overlay textures.
        return Minecraft.m_91087_().m_91098_().m_213713_(texture).isPresent();
    }

    private static boolean isArcane(TcRecipe recipe) {
        return recipe.kind() == TcRecipe.Kind.ARCANE_SHAPED || recipe.kind() == TcRecipe.Kind.ARCANE_SHAPELESS;
    }

    public static void frame(GuiGraphics graphics, int x, int y) {
        // An 18×18 grey border drawn first, then a 16×16 light fill inside it, framing one item
        // slot at (x, y).
        graphics.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF777777);
        graphics.m_280509_(x, y, x + 16, y + 16, 0xFFE8E8E8);
    }
}
