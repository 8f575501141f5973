/*
 * Draws extra recipe content onto the legacy research recipe screen after the host screen has
 * finished rendering. It does this only when the host wraps a legacy screen of the recipe type. It
 * reads that screen's current page, page array and cycle through the accessor interfaces at the
 * bottom. For each of the two visible pages it draws either a cycling smithing layout or the
 * leading inputs of an extra crucible recipe. Every draw happens in the legacy screen's coordinate
 * space. The one item under the cursor is remembered, and a single tooltip is drawn for it after
 * the scaling is undone.
 */
package github.com.gengyoubo.tcmodern.lib.client.book;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipe;
import github.com.gengyoubo.tcmodern.api.recipe.TcSmithingRecipes;
import github.com.gengyoubo.tcmodern.api.research.TcBookAccessors;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Smithing and excess-crucible pages for the original recipe screen. */
@Mod.EventBusSubscriber(modid = "tcmodernlib", value = Dist.CLIENT)
final class OriginalRecipePages {
    /**
     * Screens are matched by class-name string, so these values must equal the runtime type names
     * exactly.
     */
    private static final String HOST_SCREEN =
            "github.com.gengyoubo.mfcl.client.ClientContainerBridge$HostedScreen";
    private static final String RECIPE_SCREEN = "thaumcraft.client.gui.GuiResearchRecipe";
    private static final ResourceLocation OVERLAY =
            ResourceLocation.fromNamespaceAndPath("thaumcraft",
                    "textures/gui/gui_researchbook_overlay.png");
    private static final int PANE_WIDTH = 256;
    private static final int PANE_HEIGHT = 181;
    /**
     * The right-hand page starts 152 legacy pixels after the left one, so side 1 draws at left +
     * 152.
     */
    private static final int PAGE_STEP = 152;
    private static final int CATALYST_X = 22;
    private static final int CATALYST_Y = 64;
    private static final int SPACING = 20;
    private static final int TITLE_CENTRE = 52;
    private static final int TITLE_Y = -8;
    private static final int INK = 0x505050;
    private static final int ROW_CENTRE = 44;
    private static final int ROW_U = 120;
    private static final int ROW_V = 30;
    private static final int ROW_WIDTH = 104;
    private static final int ROW_HALF = 20;
    private static final int CELLS_X = -2;
    private static final float CELLS_SCALE = 0.6F;
    private static final int[] SLOT_X = {0, 21, 42};
    private static final int ARROW_X = 64;
    private static final int ARROW_SHAFT = 8;
    private static final int ARROW_SHAFT_U = 53;
    private static final int ARROW_SHAFT_V = 476;
    private static final int ARROW_SHAFT_WIDTH = 6;
    private static final int ARROW_SHAFT_HEIGHT = 3;
    private static final int ARROW_SHAFT_OFFSET = 8;
    private static final int ARROW_HEAD_U = 45;
    private static final int ARROW_HEAD_V = 479;
    private static final int ARROW_HEAD_WIDTH = 22;
    private static final int ARROW_HEAD_HEIGHT = 12;
    private static final float ARROW_SCALE = 0.75F;
    private static final int RUNE_X = 82;
    private static final int RUNE_U = 40;
    private static final int RUNE_V = 6;
    private static final int RUNE_SIZE = 32;
    private static final int RESULT_X = 86;
    private static final float RUNE_SCALE = 0.75F;

    private OriginalRecipePages() {
    }

    /**
     * Lowest priority makes this run after other post-render listeners, so these items and the
     * tooltip land on top of what they draw.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(ScreenEvent.Render.Post event) {
        Screen host = event.getScreen();
        if (!host.getClass().getName().equals(HOST_SCREEN)) {
            return;
        }
        LegacyRuntime runtime = TcModernApi.runtime().orElse(null);
        if (runtime == null) {
            return;
        }
        boolean scaled = false;
        try {
            LegacyObject client = runtime.accessor(BookClient.Opening.ClientFactory.class).instance();
            LegacyObject original = runtime.accessor(BookClient.Opening.Client.class, client).screen();
            // Any other legacy screen, or none, leaves the host untouched.
            if (original == null || !RECIPE_SCREEN.equals(original.typeName())) {
                return;
            }
            ScreenSize size = runtime.accessor(ScreenSize.class, original);
            // A zero width would make the scale below divide by zero, so unsized screens are
            // skipped.
            if (size.width() <= 0 || size.height() <= 0) {
                return;
            }
            RecipeScreen gui = runtime.accessor(RecipeScreen.class, original);
            LegacyObject pages = gui.pages();
            if (pages == null) {
                return;
            }
            // Host pixels per legacy pixel, e.g. a host width of 1280 over a legacy width of 640
            // gives 2. Mouse coordinates are divided by it so hit tests run in legacy units, and
            // left becomes (640 - 256) / 2 = 192.
            float scale = host.f_96543_ / (float) size.width();
            int left = (size.width() - PANE_WIDTH) / 2;
            int top = (size.height() - PANE_HEIGHT) / 2;
            double mouseX = event.getMouseX() / scale;
            double mouseY = event.getMouseY() / scale;
            TcBookAccessors.PageTypes types = runtime.accessor(TcBookAccessors.PageTypes.class);
            GuiGraphics graphics = event.getGuiGraphics();
            ItemStack hovered = ItemStack.f_41583_;
            // The pose is scaled once for both pages and popped before the tooltip, which uses the
            // raw event mouse position.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(scale, scale, 1.0F);
            scaled = true;
            for (int side = 0; side < 2; side++) {
                int index = gui.page() + side;
                // Indexes past the end of the array, or entries that are not objects, are skipped;
                // the page at page()+1 is often absent.
                if (index >= runtime.values().length(pages)
                        || !(runtime.values().get(pages, index) instanceof LegacyObject page)) {
                    continue;
                }
                int pageX = left + side * PAGE_STEP;
                List<TcSmithingRecipes.Recipe> upgrades = TcThaumonomicon.smithing(runtime, page);
                if (!upgrades.isEmpty()) {
                    // One recipe is shown per wall-clock second, e.g. 3 upgrades at 7000 ms gives
                    // 7 % 3 = 1.
                    int cycle = (int) ((System.currentTimeMillis() / 1000L) % upgrades.size());
                    ItemStack under = smithing(graphics, runtime, upgrades.get(cycle), pageX, top, mouseX, mouseY);
                    if (!under.m_41619_()) {
                        hovered = under;
                    }
                    // A smithing page never also gets the crucible treatment.
                    continue;
                }
                TcBookAccessors.Page content = runtime.accessor(TcBookAccessors.Page.class, page);
                // When the page recipe is an array, the screen's own cycle picks which element is
                // checked for an extra crucible recipe.
                LegacyObject shown = shown(runtime, content.recipe(), gui.cycle());
                if (runtime.values().same(content.type(), types.crucible())) {
                    TcRecipe extra = TcThaumonomicon.extraCrucible(runtime, shown).orElse(null);
                    // Fewer than two inputs leaves nothing to draw, because the loop below always
                    // stops before the last input.
                    if (extra != null && extra.inputs().size() >= 2) {
                        int materials = extra.inputs().size();
                        int catalystX = pageX + CATALYST_X;
                        int y = top + CATALYST_Y;
                        for (int i = 0; i < materials - 1; i++) {
                            // Inputs are laid out leftwards from the catalyst slot, 20 px apart.
                            // With 3 materials and pageX 192, catalystX is 214, so input 0 sits at
                            // 174 and input 1 at 194.
                            int x = catalystX - SPACING * (materials - 1 - i);
                            ItemStack stack = item(runtime, extra.inputs().get(i));
                            if (stack.m_41619_()) {
                                continue;
                            }
                            graphics.m_280480_(stack, x, y);
                            // Hit test over a 16x16 item square. When several items match, a later
                            // match overwrites an earlier one.
                            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                                hovered = stack;
                            }
                        }
                    }
                }
            }
            graphics.m_280168_().m_85849_();
            scaled = false;
            if (!hovered.m_41619_()) {
                graphics.m_280153_(Minecraft.m_91087_().f_91062_, hovered, event.getMouseX(), event.getMouseY());
            }
        } catch (RuntimeException unavailable) {
            // The legacy screen could not be read; leave the page as drawn, without the scale.
            if (scaled) event.getGuiGraphics().m_280168_().m_85849_();
        }
    }

    /**
     * Draws one smithing recipe: a centred title, a mirrored row background, a rotated arrow and a
     * rune behind the result. It then draws the template, base and addition slots and the output,
     * and returns whichever item is under the mouse, or EMPTY.
     */
    private static ItemStack smithing(GuiGraphics graphics, LegacyRuntime runtime,
            TcSmithingRecipes.Recipe recipe, int pageX, int top, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        MutableComponent title = Component.m_237115_("book.tcmodernlib.page.smithing");
        graphics.m_280614_(font, title,
                pageX + TITLE_CENTRE - font.m_92852_(title) / 2, top + TITLE_Y, INK, false);
        int middle = top + ROW_CENTRE;
        PoseStack pose = graphics.m_280168_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        // The finally block restores cull and blend even if a draw call throws, so later rendering
        // is not left with culling off.
        try {
            pose.m_85836_();
            // At scale 0.6 the 104x40 row becomes about 62x24, so starting 12 above middle centres
            // it on the row line.
            pose.m_252880_(pageX + CELLS_X, middle - 12.0F, 0.0F);
            pose.m_85841_(CELLS_SCALE, CELLS_SCALE, 1.0F);
            graphics.m_280163_(OVERLAY, 0, 0, ROW_U, ROW_V, ROW_WIDTH, ROW_HALF, 512, 512);
            // The second draw moves down two half-heights and flips vertically, mirroring the same
            // texture strip to form the lower half.
            pose.m_252880_(0.0F, 2.0F * ROW_HALF, 0.0F);
            pose.m_85841_(1.0F, -1.0F, 1.0F);
            graphics.m_280163_(OVERLAY, 0, 0, ROW_U, ROW_V, ROW_WIDTH, ROW_HALF, 512, 512);
            pose.m_85849_();
            pose.m_85836_();
            // The arrow is rotated -90 degrees after scaling, so its shaft and head, drawn along
            // the local vertical axis, come out horizontal.
            pose.m_252880_(pageX + ARROW_X, middle + ARROW_SHAFT + 0.25F, 0.0F);
            pose.m_85841_(ARROW_SCALE, ARROW_SCALE, 1.0F);
            pose.m_252781_(Axis.f_252403_.m_252977_(-90.0F));
            graphics.m_280411_(OVERLAY, ARROW_SHAFT_OFFSET, 0, ARROW_SHAFT_WIDTH, ARROW_SHAFT,
                    ARROW_SHAFT_U, ARROW_SHAFT_V, ARROW_SHAFT_WIDTH, ARROW_SHAFT_HEIGHT, 512, 512);
            graphics.m_280163_(OVERLAY, 0, ARROW_SHAFT, ARROW_HEAD_U, ARROW_HEAD_V,
                    ARROW_HEAD_WIDTH, ARROW_HEAD_HEIGHT, 512, 512);
            pose.m_85849_();
            pose.m_85836_();
            pose.m_252880_(pageX + RUNE_X, middle - 12.0F, 0.0F);
            pose.m_85841_(RUNE_SCALE, RUNE_SCALE, 1.0F);
            graphics.m_280163_(OVERLAY, 0, 0, RUNE_U, RUNE_V, RUNE_SIZE, RUNE_SIZE, 512, 512);
            pose.m_85849_();
        } finally {
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }
        ItemStack hovered = ItemStack.f_41583_;
        // Order here matches SLOT_X: template at 0, base at 21, addition at 42.
        List<List<LegacyStack>> slots = List.of(recipe.template(), recipe.base(), recipe.addition());
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = item(runtime, slots.get(i));
            if (draw(graphics, font, stack, pageX + SLOT_X[i], middle - 8, mouseX, mouseY)) {
                hovered = stack;
            }
        }
        ItemStack result = item(runtime, List.of(recipe.output()));
        if (draw(graphics, font, result, pageX + RESULT_X, middle - 8, mouseX, mouseY)) {
            hovered = result;
        }
        return hovered;
    }

    /**
     * Draws a non-empty stack with its decorations and reports whether the mouse lies within its
     * 16x16 square. Empty stacks are neither drawn nor hoverable.
     */
    private static boolean draw(GuiGraphics graphics, Font font, ItemStack stack, int x, int y,
            double mouseX, double mouseY) {
        if (stack.m_41619_()) {
            return false;
        }
        graphics.m_280480_(stack, x, y);
        graphics.m_280370_(font, stack, x, y);
        return mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16;
    }

    /**
     * Returns a non-array recipe as is. For an array it returns the element at cycle, or null when
     * the array is empty or that element is not an object.
     */
    private static LegacyObject shown(LegacyRuntime runtime, LegacyObject recipe, int cycle) {
        if (recipe == null) {
            return null;
        }
        String type = recipe.typeName();
        // Array types are recognised by either spelling of their name, a leading "[" or a trailing
        // "[]".
        if (!type.startsWith("[") && !type.endsWith("[]")) {
            return recipe;
        }
        int length = runtime.values().length(recipe);
        if (length == 0) {
            return null;
        }
        // An out-of-range cycle falls back to the first element, e.g. length 2 with cycle 5 picks
        // index 0.
        int index = cycle >= 0 && cycle < length ? cycle : 0;
        return runtime.values().get(recipe, index) instanceof LegacyObject chosen ? chosen : null;
    }

    /**
     * Picks one of the alternatives per second, the same way the recipe cycle does, and converts
     * it to a host stack. Empty choices or a failed conversion give EMPTY, so callers simply draw
     * nothing.
     */
    private static ItemStack item(LegacyRuntime runtime, List<LegacyStack> choices) {
        if (choices.isEmpty()) {
            return ItemStack.f_41583_;
        }
        LegacyStack choice = choices.get((int) ((System.currentTimeMillis() / 1000L) % choices.size()));
        // A wildcard metadata is rebuilt with metadata 0 and count 1 before conversion, keeping
        // its key and snbt.
        if (choice.metadata() == TcThaumonomicon.WILDCARD) {
            choice = new LegacyStack(choice.key(), 0, 1, choice.snbt());
        }
        try {
            return runtime.mappings().toHost("mfcl:item_stack", runtime.stack(choice), ItemStack.class)
                    .orElse(ItemStack.f_41583_);
        } catch (RuntimeException unmapped) {
            return ItemStack.f_41583_;
        }
    }

    /**
     * Field view over the legacy recipe screen: the index of the left page, the array of research
     * pages and the screen's cycle counter.
     */
    @LegacyType(RECIPE_SCREEN)
    public interface RecipeScreen {
        @LegacyField(name = "page", descriptor = "I")
        int page();

        @LegacyField(name = "pages", descriptor = "[Lthaumcraft/api/research/ResearchPage;")
        LegacyObject pages();

        @LegacyField(name = "cycle", descriptor = "I")
        int cycle();
    }

    /**
     * Field view giving the legacy screen's width and height, used to centre the 256x181 pane and
     * to derive the scale.
     */
    @LegacyType("net.minecraft.client.gui.GuiScreen")
    public interface ScreenSize {
        @LegacyField(name = "field_146294_l", descriptor = "I")
        int width();

        @LegacyField(name = "field_146295_m", descriptor = "I")
        int height();
    }
}
