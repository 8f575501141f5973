/*
 * Lays out one research entry as a run of book sides and draws them one at a time. The constructor
 * turns the entry's pages into sides: text pages are translated, broken into wrapped lines, rules,
 * pictures and gaps, then packed into sides no taller than the given height, while every other
 * page kind gets a side of its own that renderPage draws as a recipe, grid, aspect list, image or
 * notice. renderSide draws one side and records the item or aspect under the cursor in hoveredItem
 * and hoveredAspect. All text measuring and lookups go through the owning ThaumonomiconScreen.
 */
package github.com.gengyoubo.tcmodern.lib.client.book;

import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipe;
import github.com.gengyoubo.tcmodern.api.recipe.TcSmithingRecipes;
import github.com.gengyoubo.tcmodern.api.research.TcResearchEntry;
import github.com.gengyoubo.tcmodern.api.research.TcResearchPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

final class BookReader {

    /**
     * ARGB colours with full alpha, package-visible, for the paper, its edge and three strengths
     * of ink.
     */
    static final int PAPER = 0xFFF4EFE6;
    static final int PAPER_EDGE = 0xFFE4DCCD;
    static final int INK = 0xFF2C2A33;
    static final int INK_SOFT = 0xFF6E6876;
    static final int INK_FAINT = 0xFFA79F95;

    /**
     * Vertical step per wrapped text line; a Rule takes one pixel less.
     */
    private static final int LINE_HEIGHT = 10;
    /**
     * Space the title block takes at the top of the first side, including its divider.
     */
    private static final int TITLE_HEIGHT = 36;

    /**
     * The constructor only ever builds a Side with either a list of blocks and a null page, or an
     * empty list and a non-text page.
     */
    private record Side(List<Block> blocks, TcResearchPage page) {
    }

    /**
     * Sealed so that height() can treat anything that is not Title, Line, Rule or Gap as a
     * Picture.
     */
    private sealed interface Block permits Title, Line, Rule, Picture, Gap {
    }

    private record Title() implements Block {
    }

    private record Line(FormattedCharSequence text) implements Block {
    }

    private record Rule() implements Block {
    }

    private record Gap(int height) implements Block {
    }

    private record Picture(ResourceLocation image, int u, int v, int width, int height, float scale) implements Block {
    }

    private final ThaumonomiconScreen screen;
    private final TcResearchEntry entry;
    private final int width;
    private final int height;
    private final List<Side> sides = new ArrayList<>();

    /**
     * Set by slot() and renderPage/costs while drawing; nothing in this class resets these two
     * fields, so they keep their last hovered value.
     */
    ItemStack hoveredItem = ItemStack.f_41583_;
    String hoveredAspect;

    /**
     * Packs pages greedily: a side holds blocks until adding the next one would pass height.
     * Example with height 160: the first side holds the title (36) plus twelve lines (120) for
     * 156, and the thirteenth line would make 166, so it starts the next side.
     */
    BookReader(ThaumonomiconScreen screen, TcResearchEntry entry, boolean cheat, Set<String> completed,
               int width, int height) {
        this.screen = screen;
        this.entry = entry;
        this.width = width;
        this.height = height;

        List<Block> current = new ArrayList<>(List.of(new Title()));
        int used = TITLE_HEIGHT;
        for (TcResearchPage source : entry.pages()) {
            if (!(source instanceof TcResearchPage.Text text)) {
                // Closes the pending text side so the non-text page is never drawn under leftover
                // text.
                if (!current.isEmpty()) sides.add(new Side(current, null));
                sides.add(new Side(List.of(), source));
                current = new ArrayList<>();
                used = 0;
                continue;
            }
            // A text page with a requirement is hidden unless cheat is on or that key is in
            // completed.
            if (!text.requires().isEmpty() && !cheat && !completed.contains(text.requires())) continue;
            // Each text page starts on a fresh side, except the first one, which may share the
            // side holding only the title.
            if (!current.isEmpty() && !onlyTitle(current)) {
                sides.add(new Side(current, null));
                current = new ArrayList<>();
                used = 0;
            }
            for (Block block : blocks(screen.translate(text.text()))) {
                int size = height(block);
                // A side that holds only the title, or nothing, always takes the block, so an
                // oversized block cannot cause an endless run of empty sides.
                if (used + size > height && !current.isEmpty() && !onlyTitle(current)) {
                    sides.add(new Side(current, null));
                    current = new ArrayList<>();
                    used = 0;
                    // A paragraph gap that falls at a page break is dropped, so the new side does
                    // not open with blank space.
                    if (block instanceof Gap) continue;
                }
                current.add(block);
                used += size;
            }
        }
        // Flushes the last pending blocks; the leading Title keeps this from being empty when no
        // page was added.
        if (!current.isEmpty()) sides.add(new Side(current, null));
    }

    private static boolean onlyTitle(List<Block> blocks) {
        return blocks.size() == 1 && blocks.get(0) instanceof Title;
    }

    TcResearchEntry entry() {
        return entry;
    }

    int sides() {
        return sides.size();
    }

    /**
     * Heights must agree with the cursor steps in renderSide, since both the packing and the
     * drawing use this method. A picture of height 32 at scale 0.5 takes round(16) + 4 = 20.
     */
    private int height(Block block) {
        if (block instanceof Title) return TITLE_HEIGHT;
        if (block instanceof Line) return LINE_HEIGHT;
        if (block instanceof Rule) return LINE_HEIGHT - 1;
        if (block instanceof Gap gap) return gap.height();
        Picture picture = (Picture) block;
        return Math.round(picture.height() * picture.scale()) + 4;
    }

    /**
     * Splits on <BR> with limit -1, so trailing empty paragraphs still yield their Gap. Inside
     * each paragraph the text between markers is stripped and wrapped to width, and each <LINE> or
     * <IMG>...</IMG> becomes its own block.
     */
    private List<Block> blocks(String s) {
        List<Block> blocks = new ArrayList<>();
        // Self-closing forms are normalised first so that only one spelling of each marker has to
        // be searched for.
        String text = s.replace("<BR/>", "<BR>").replace("<LINE/>", "<LINE>");
        String[] paragraphs = text.split("<BR>", -1);
        Font font = screen.font();
        for (int p = 0; p < paragraphs.length; p++) {
            String paragraph = paragraphs[p];
            int i = 0;
            // Uses <= so that a marker ending exactly at the end of the paragraph still gets one
            // more pass, which finds no marker and breaks.
            while (i <= paragraph.length()) {
                int rule = paragraph.indexOf("<LINE>", i);
                int img = paragraph.indexOf("<IMG>", i);
                // Picks whichever marker comes first, or -1 when neither is left. Example: rule at
                // 5 and img at 2 gives 2; rule at -1 gives img, even if that is also -1.
                int marker = rule < 0 || (img >= 0 && img < rule) ? img : rule;
                String chunk = paragraph.substring(i, marker < 0 ? paragraph.length() : marker);
                if (!chunk.isBlank()) {
                    for (FormattedCharSequence wrapped : font.m_92923_(FormattedText.m_130775_(chunk.strip()), width)) {
                        blocks.add(new Line(wrapped));
                    }
                }
                if (marker < 0) break;
                if (marker == rule) {
                    blocks.add(new Rule());
                    i = rule + "<LINE>".length();
                } else {
                    int end = paragraph.indexOf("</IMG>", img);
                    // An <IMG> with no closing tag drops the rest of that paragraph.
                    if (end < 0) break;
                    Picture image = picture(paragraph.substring(img + "<IMG>".length(), end));
                    if (image != null) blocks.add(image);
                    i = end + "</IMG>".length();
                }
            }
            // Four pixels between paragraphs, none after the last.
            if (p < paragraphs.length - 1) blocks.add(new Gap(4));
        }
        return blocks;
    }

    /**
     * Expects exactly seven colon-separated parts: namespace, path, u, v, width, height, scale,
     * for example "ns:textures/a.png:0:0:64:32:0.5". Any other count, a bad number, or a null
     * location gives null, and the caller skips the picture.
     */
    private static Picture picture(String spec) {
        String[] parts = spec.split(":");
        if (parts.length != 7) return null;
        try {
            ResourceLocation location = ResourceLocation.m_135820_(parts[0] + ":" + parts[1]);
            return location == null ? null : new Picture(location,
                    Integer.parseInt(parts[2]), Integer.parseInt(parts[3]),
                    Integer.parseInt(parts[4]), Integer.parseInt(parts[5]),
                    Float.parseFloat(parts[6]));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * The paper panel is drawn even for an out-of-range index, so callers may ask for a side past
     * the end to get a blank facing page.
     */
    void renderSide(GuiGraphics g, int index, int x, int y, int mouseX, int mouseY) {
        BookChrome.round(g, x - 10, y - 10, width + 20, height + 24, 6,
                PAPER, PAPER_EDGE);
        if (index < 0 || index >= sides.size()) return;
        Side side = sides.get(index);
        Font font = screen.font();
        int cursor = y;
        for (Block block : side.blocks()) {
            if (block instanceof Title) {
                renderTitle(g, x, cursor, mouseX, mouseY);
            } else if (block instanceof Line line) {
                g.m_280649_(font, line.text(), x, cursor, INK, false);
            } else if (block instanceof Rule) {
                g.m_280509_(x + 10, cursor + 4, x + width - 10, cursor + 5, 0x40000000);
            } else if (block instanceof Picture picture) {
                int imgWidth = Math.round(picture.width() * picture.scale());
                int imgHeight = Math.round(picture.height() * picture.scale());
                g.m_280411_(picture.image(), x + (width - imgWidth) / 2, cursor + 2, imgWidth, imgHeight,
                        picture.u(), picture.v(), picture.width(), picture.height(), 256, 256);
            }
            // Advances by the same heights used for packing, so whatever page follows starts just
            // below the last block.
            cursor += height(block);
        }
        if (side.page() != null) {
            // A page side has no blocks, so it gets the whole side: cursor equals y and pageHeight
            // equals height.
            renderPage(g, side.page(), x, cursor, width, y + height - cursor, mouseX, mouseY);
        }
        // Page number such as "3 / 7", centred just below the text area.
        String folio = (index + 1) + " / " + sides.size();
        g.m_280056_(font, folio, x + (width - font.m_92895_(folio)) / 2, y + height + 4, INK_FAINT, false);
    }

    private void renderTitle(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        Font font = screen.font();
        screen.renderIcon(g, entry, x, y + 2, 1.0F);
        // The text starts past the 16-pixel icon plus a 6-pixel gap and is clipped to the width
        // that remains; the subtitle sits 11 pixels below the name.
        g.m_280056_(font, screen.clipText(screen.name(entry.key()), width - (16 + 6)), x + 16 + 6, y + 2, INK, false);
        g.m_280056_(font, screen.clipText(screen.subtitle(entry.key()), width - (16 + 6)),
                x + 16 + 6, y + 13, INK_SOFT, false);
        g.m_280509_(x, y + TITLE_HEIGHT - 8, x + width, y + TITLE_HEIGHT - 7, 0x30000000);
    }

    /**
     * Every list that is picked by time must be non-empty, since the index is taken modulo its
     * size.
     */
    private void renderPage(GuiGraphics g, TcResearchPage page, int x, int y, int pageWidth, int pageHeight,
                            int mouseX, int mouseY) {
        Font font = screen.font();
        int cx = x + pageWidth / 2;
        long now = System.currentTimeMillis();

        if (page instanceof TcResearchPage.Recipes recipes) {
            // Shows each alternative for two seconds in turn. Example: with three recipes at 5000
            // ms, (5000 / 2000) % 3 = 2 selects the third.
            TcRecipe recipe = recipes.recipes().get((int) ((now / 2000) % recipes.recipes().size()));
            renderRecipe(g, recipe, x, y, pageWidth, mouseX, mouseY);
        } else if (page instanceof TcResearchPage.Crafting crafting) {
            TcResearchPage.Grid grid = crafting.grids().get((int) ((now / 2000) % crafting.grids().size()));
            heading(g, Component.m_237115_(grid.shapeless()
                    ? "book.tcmodernlib.page.shapeless" : "book.tcmodernlib.page.crafting"), cx, y);
            // An output with count 0 or less is drawn as an empty accented frame.
            slot(g, grid.output().count() > 0 ? List.of(grid.output()) : List.of(), cx - 9, y + 18,
                    mouseX, mouseY, true);
            grid(g, grid.width(), grid.height(), grid.inputs(), cx, y + 46, mouseX, mouseY);
        } else if (page instanceof TcResearchPage.Smithing smithing) {
            TcSmithingRecipes.Recipe recipe = smithing.recipes().get((int) ((now / 2000) % smithing.recipes().size()));
            heading(g, Component.m_237115_("book.tcmodernlib.page.smithing"), cx, y);
            slot(g, List.of(recipe.output()), cx - 9, y + 18, mouseX, mouseY, true);
            int row = y + 56;
            // A vertical stem from just above the input row up to y + 40, with two short strokes
            // forming an arrowhead that points up at the output.
            BookChrome.line(g, cx, row - 4, cx, y + 26 + 14, 1.5F, INK_SOFT);
            BookChrome.line(g, cx - 4, y + 26 + 18, cx, y + 26 + 14, 1.5F, INK_SOFT);
            BookChrome.line(g, cx + 4, y + 26 + 18, cx, y + 26 + 14, 1.5F, INK_SOFT);
            slot(g, recipe.template(), cx - 40, row, mouseX, mouseY, false);
            slot(g, recipe.base(), cx - 9, row, mouseX, mouseY, false);
            slot(g, recipe.addition(), cx - 9 + 31, row, mouseX, mouseY, false);
        } else if (page instanceof TcResearchPage.Smelting smelting) {
            heading(g, Component.m_237115_("book.tcmodernlib.page.smelting"), cx, y);
            // Input sits left of centre; the three strokes at y + 59 form a right-pointing arrow
            // towards the output on the right.
            slot(g, List.of(smelting.input()), cx - 40, y + 50, mouseX, mouseY, false);
            BookChrome.line(g, cx - 5 - 9, y + 59, cx + 5 + 9, y + 59, 1.5F, INK_SOFT);
            BookChrome.line(g, cx + 9, y + 55, cx + 5 + 9, y + 59, 1.5F, INK_SOFT);
            BookChrome.line(g, cx + 9, y + 63, cx + 5 + 9, y + 59, 1.5F, INK_SOFT);
            slot(g, List.of(smelting.output()), cx + 9 + 13, y + 50, mouseX, mouseY, true);
        } else if (page instanceof TcResearchPage.Aspects aspects) {
            heading(g, Component.m_237115_("book.tcmodernlib.page.aspects"), cx, y);
            int row = 0;
            for (Map.Entry<String, Integer> entry : aspects.aspects().entrySet()) {
                // Two columns, 20 pixels per row. Example: the third aspect (row 2) goes in the
                // left column at y + 58.
                int ax = x + (row % 2) * (pageWidth / 2);
                int ay = y + 18 + (row / 2) * 20;
                screen.renderAspect(g, entry.getKey(), ax, ay);
                if (mouseX >= ax && mouseX < ax + 16 && mouseY >= ay && mouseY < ay + 16) {
                    hoveredAspect = entry.getKey();
                }
                // The name is clipped to half the width minus 22, leaving room for the 16-pixel
                // icon and its gap.
                g.m_280056_(font, screen.clipText(screen.aspectName(entry.getKey()), pageWidth / 2 - 22),
                        ax + 19, ay + 4, INK, false);
                row++;
            }
        } else if (page instanceof TcResearchPage.Image image) {
            ResourceLocation location = ResourceLocation.m_135820_(image.image());
            // Keeps the image square and leaves 24 pixels below it for the caption; below 16
            // pixels the image is skipped but the caption is still drawn.
            int imageSize = Math.min(pageWidth, pageHeight - 24);
            if (location != null && imageSize > 16) {
                // Uses a 1 by 1 source region on a 1 by 1 texture size, so the whole texture is
                // stretched over the square.
                g.m_280411_(location, cx - imageSize / 2, y, imageSize, imageSize, 0, 0, 1, 1, 1, 1);
            }
            int lineY = y + imageSize + 4;
            for (FormattedCharSequence line : font.m_92923_(FormattedText.m_130775_(
                    screen.translate(image.caption())), pageWidth)) {
                g.m_280649_(font, line, cx - font.m_92724_(line) / 2, lineY, INK_SOFT, false);
                lineY += LINE_HEIGHT;
            }
        } else if (page instanceof TcResearchPage.Unsupported unsupported) {
            MutableComponent message = Component.m_237110_("book.tcmodernlib.page.unsupported", unsupported.type());
            int lineY = y + 40;
            for (FormattedCharSequence line : font.m_92923_(message, pageWidth)) {
                g.m_280649_(font, line, cx - font.m_92724_(line) / 2, lineY, INK_FAINT, false);
                lineY += LINE_HEIGHT;
            }
        }
    }

    /**
     * Dispatches on recipe kind; each layout stacks heading, output, inputs and aspect costs at
     * fixed offsets below y.
     */
    private void renderRecipe(GuiGraphics g, TcRecipe recipe, int x, int y, int pageWidth,
                              int mouseX, int mouseY) {
        int cx = x + pageWidth / 2;
        switch (recipe.kind()) {
            case ARCANE_SHAPED, ARCANE_SHAPELESS -> {
                heading(g, Component.m_237115_("book.tcmodernlib.page.arcane"), cx, y);
                slot(g, List.of(recipe.output()), cx - 9, y + 16, mouseX, mouseY, true);
                int gridTop = y + 42;
                if (recipe.kind() == TcRecipe.Kind.ARCANE_SHAPED) {
                    grid(g, recipe.width(), recipe.height(), recipe.inputs(), cx, gridTop, mouseX, mouseY);
                } else {
                    // Shapeless inputs are passed as one row of inputs.size() cells; grid() then
                    // wraps them into rows of three.
                    grid(g, recipe.inputs().size(), 1, recipe.inputs(), cx, gridTop, mouseX, mouseY);
                }
                costs(g, recipe, cx, y + 116, mouseX, mouseY);
            }
            case CRUCIBLE -> {
                heading(g, Component.m_237115_("book.tcmodernlib.page.crucible"), cx, y);
                slot(g, List.of(recipe.output()), cx - 9, y + 16, mouseX, mouseY, true);
                int materials = recipe.inputs().size();
                int spread = 30;
                // Centres the inputs 30 pixels apart. Example: three inputs put slots at cx - 30,
                // cx and cx + 30 under a circle of radius 18 + 30 = 48.
                int startX = cx - (materials - 1) * spread / 2;
                BookChrome.circle(g, cx, y + 64, 18 + (materials - 1) * spread / 2, 0x18000000);
                for (int i = 0; i < materials; i++) {
                    int sx = startX + i * spread;
                    slot(g, recipe.inputs().get(i), sx - 9, y + 55, mouseX, mouseY, false);
                    if (i > 0) {
                        // Each "+" is centred halfway between an input and the one before it.
                        g.m_280056_(screen.font(), "+", sx - spread / 2 - screen.font().m_92895_("+") / 2,
                                y + 59, INK_SOFT, false);
                    }
                }
                costs(g, recipe, cx, y + 94, mouseX, mouseY);
            }
            case INFUSION -> {
                heading(g, Component.m_237115_("book.tcmodernlib.page.infusion"), cx, y);
                slot(g, List.of(recipe.output()), cx - 9, y + 14, mouseX, mouseY, true);
                int centerY = y + 82;
                // Ring radius is 46 or less, so the slots fit inside the page width.
                int radius = Math.min(46, pageWidth / 2 - 14);
                // The first input is the centre item and the rest form the ring, so inputs must
                // hold at least one entry.
                List<List<LegacyStack>> ring = recipe.inputs().subList(1, recipe.inputs().size());
                for (int i = 0; i < ring.size(); i++) {
                    // Starts at the top and steps evenly; with the screen's y axis pointing down
                    // this runs clockwise. Example: four ring items land top, right, bottom, left.
                    double angle = -Math.PI / 2 + Math.PI * 2 * i / ring.size();
                    int sx = cx + (int) Math.round(Math.cos(angle) * radius);
                    int sy = centerY + (int) Math.round(Math.sin(angle) * radius);
                    // Spokes are drawn before the slots, and the centre slot after all spokes, so
                    // the frames sit on top of the lines.
                    BookChrome.line(g, cx, centerY, sx, sy, 1.0F, 0x20000000);
                    slot(g, ring.get(i), sx - 9, sy - 9, mouseX, mouseY, false);
                }
                slot(g, recipe.inputs().get(0), cx - 9, centerY - 9, mouseX, mouseY, true);
                costs(g, recipe, cx, centerY + radius + 16, mouseX, mouseY);
                MutableComponent stability = Component.m_237110_("book.tcmodernlib.page.instability",
                        recipe.instability());
                g.m_280614_(screen.font(), stability,
                        cx - screen.font().m_92852_(stability) / 2, centerY + radius + 44, INK_SOFT, false);
            }
        }
    }

    private void heading(GuiGraphics g, Component text, int cx, int y) {
        g.m_280614_(screen.font(), text, cx - screen.font().m_92852_(text) / 2, y + 2, INK_SOFT, false);
    }

    private void grid(GuiGraphics g, int width, int height, List<List<LegacyStack>> inputs, int cx, int y,
                      int mouseX, int mouseY) {
        // Single-row (shapeless) inputs wrap into rows of three.
        int drawWidth = height == 1 ? Math.min(3, width) : width;
        // Rounds up for the wrap. Example: five shapeless inputs give drawWidth 3 and drawHeight
        // 2, and input 4 lands in column 1 of row 1.
        int drawHeight = height == 1 ? (width + 2) / 3 : height;
        // Each cell is 22 pixels wide, so the grid is centred on cx; the slot itself is offset 2
        // pixels inside its cell.
        int startX = cx - drawWidth * 22 / 2;
        for (int i = 0; i < inputs.size(); i++) {
            int column = height == 1 ? i % 3 : i % width;
            int row = height == 1 ? i / 3 : i / width;
            // Shaped inputs beyond width times height are not drawn.
            if (row >= drawHeight) break;
            slot(g, inputs.get(i), startX + column * 22 + 2, y + row * 22, mouseX, mouseY, false);
        }
    }

    private void costs(GuiGraphics g, TcRecipe recipe, int cx, int y, int mouseX, int mouseY) {
        List<TcRecipe.AspectCost> costs = recipe.aspects();
        int perRow = 5;
        int spread = 22;
        for (int i = 0; i < costs.size(); i++) {
            int column = i % perRow;
            // Each row is centred on its own count, so a short last row stays centred. Example:
            // seven costs give a row of 5 then a row of 2, and cost 6 lands at cx + 3.
            int visible = Math.min(perRow, costs.size() - (i / perRow) * perRow);
            int sx = cx - visible * spread / 2 + column * spread + 3;
            int sy = y + (i / perRow) * 24;
            screen.renderAspect(g, costs.get(i).tag(), sx, sy);
            if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) {
                hoveredAspect = costs.get(i).tag();
            }
            String text = String.valueOf(costs.get(i).amount());
            // The amount is centred under the 16-pixel icon.
            g.m_280056_(screen.font(), text, sx + 8 - screen.font().m_92895_(text) / 2, sy + 16, INK, false);
        }
    }

    private void slot(GuiGraphics g, List<LegacyStack> choices, int x, int y,
                      int mouseX, int mouseY, boolean accent) {
        // The frame is always drawn, even with no choices, so empty slots keep the layout; accent
        // marks output slots.
        BookChrome.round(g, x - 1, y - 1, 20, 20, 4, accent ? 0x30B39DFF : 0x16000000);
        if (choices.isEmpty()) return;
        // Rotates through alternative ingredients once per second, independently of the two-second
        // recipe rotation.
        ItemStack stack = screen.item(choices.get((int) ((System.currentTimeMillis() / 1000) % choices.size())));
        if (stack.m_41619_()) return;
        g.m_280480_(stack, x + 1, y + 1);
        g.m_280370_(screen.font(), stack, x + 1, y + 1);
        // Hover uses the 18 by 18 slot area, not the larger frame.
        if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
            hoveredItem = stack;
        }
    }
}
