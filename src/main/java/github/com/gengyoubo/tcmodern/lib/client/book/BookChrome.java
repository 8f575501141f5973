/*
 * Defines the research book's palette of packed ARGB colours and draws its window chrome. The
 * chrome consists of a starfield backdrop tiled from one texture, a nine-sliced frame, flat
 * bordered panels and plates, shadowed text, and progress rails. Generic shape drawing is
 * delegated to ModernUi, and those wrappers pass their arguments through unchanged. window draws
 * the starfield first and the frame second, so the frame's rim covers the starfield's outer edge.
 */
package github.com.gengyoubo.tcmodern.lib.client.book;

import com.mojang.blaze3d.systems.RenderSystem;

import github.com.gengyoubo.tcmodern.lib.client.ModernUi;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The thaumonomicon's colours and drawing helpers.  Primitives (rounding, rings, lines) come from
 * {@link ModernUi}; this class only adds what is book-specific.
 */
public final class BookChrome {
    // Text colours, from primary to faint.
    public static final int TEXT = 0xFFFFFFFF;
    public static final int MUTED = 0xFFD2C2E0;
    public static final int FAINT = 0xFF9C8AB0;

    public static final int ACCENT = 0xFFA848E0;
    public static final int ACCENT_LIGHT = 0xFFE6BCFF;
    public static final int ACCENT_DEEP = 0xFF5C1F8A;
    public static final int GOLD = 0xFFF2C84B;
    public static final int GOOD = 0xFF8ADB6A;
    public static final int WARN = 0xFFFF6A5A;

    /**
     * Fully transparent, since its alpha byte is zero.
     */
    public static final int SHADOW = 0x00000000;
    public static final int SURFACE = 0x33FFFFFF;
    public static final int SURFACE_HOVER = 0x55FFFFFF;
    public static final int WELL = 0x99000000;
    public static final int HIGHLIGHT = 0x55FFFFFF;
    public static final int DIVIDER = 0x44FFFFFF;

    private static final ResourceLocation FRAME = BookArt.tc("textures/gui/gui_research.png");
    private static final ResourceLocation STARS = BookArt.tc("textures/gui/gui_researchback.png");
    /**
     * Size in pixels of each frame corner, both in the texture and on screen.
     */
    private static final int CORNER = 16;
    private static final int FRAME_TEX = 256;
    /**
     * The 512px star texture is sampled across each 256px screen tile, so stars appear at half
     * size.
     */
    private static final int STAR_TEX = 512;
    private static final int STAR_TILE = 256;
    public static final int PANEL = 0xD8140A1C;
    public static final int PANEL_EDGE = 0xFF6B4A2B;
    public static final int PLATE = 0xE0221409;
    public static final int PLATE_HOT = 0xF0382418;
    public static final int PLATE_EDGE = 0xFF8A6036;
    /**
     * Both gradient ends equal PANEL, so a gradient fill with these colours comes out flat.
     */
    public static final int PANEL_TOP = PANEL;
    public static final int PANEL_BOTTOM = PANEL;

    private BookChrome() {
    }

    public static int alpha(int color, float factor) {
        return ModernUi.alpha(color, factor);
    }

    public static int mix(int from, int to, float t) {
        return ModernUi.mix(from, to, t);
    }

    public static float approach(float value, float target, float seconds, float speed) {
        return ModernUi.approach(value, target, seconds, speed);
    }

    public static void round(GuiGraphics g, float x, float y, float w, float h, float r, int color) {
        ModernUi.round(g, x, y, w, h, r, color);
    }

    public static void round(GuiGraphics g, float x, float y, float w, float h, float r, int top, int bottom) {
        ModernUi.round(g, x, y, w, h, r, top, bottom);
    }

    public static void ring(GuiGraphics g, float x, float y, float w, float h, float r, float width, int color) {
        ModernUi.ring(g, x, y, w, h, r, width, color);
    }

    public static void circle(GuiGraphics g, float cx, float cy, float radius, int color) {
        ModernUi.circle(g, cx, cy, radius, color);
    }

    public static void hex(GuiGraphics g, float cx, float cy, float size, int color) {
        ModernUi.hex(g, cx, cy, size, color);
    }

    public static void hexRing(GuiGraphics g, float cx, float cy, float size, float width, int color) {
        ModernUi.hexRing(g, cx, cy, size, width, color);
    }

    public static void line(GuiGraphics g, float x1, float y1, float x2, float y2, float width, int color) {
        ModernUi.line(g, x1, y1, x2, y2, width, color);
    }

    public static void shadow(GuiGraphics g, float x, float y, float w, float h, float r, int layers, float strength) {
        // Intentionally draws nothing.
    }

    public static void text(GuiGraphics g, Font font, Component text, int x, int y, int color) {
        g.m_280614_(font, text, x, y, color, true);
    }

    public static void text(GuiGraphics g, Font font, String text, int x, int y, int color) {
        g.m_280056_(font, text, x, y, color, true);
    }

    public static void centered(GuiGraphics g, Font font, Component text, int x, int y, int color) {
        // Shifts left by half the text width. Integer division makes odd widths sit one pixel left
        // of centre.
        g.m_280614_(font, text, x - font.m_92852_(text) / 2, y, color, true);
    }

    public static String clip(Font font, String text, int width) {
        return ModernUi.clip(font, text, width);
    }

    public static void label(GuiGraphics g, Font font, Component text, int x, int y) {
        g.m_280614_(font, text, x, y, MUTED, true);
    }

    /**
     * Nine-slices the 256px frame texture around {@code w x h}: corners are drawn as-is, edges are
     * stretched, so the rim keeps its shape at every size.
     */
    public static void frame(GuiGraphics g, int x, int y, int w, int h) {
        RenderSystem.enableBlend();
        int c = CORNER;
        int t = FRAME_TEX;
        // mw and mh are the on-screen edge spans, while srcMid is the 224px source span they
        // stretch. For example, w = 100 stretches 224 texels into a 68px strip. Widths or heights
        // below 32 give negative spans.
        int mw = w - 2 * c;
        int mh = h - 2 * c;
        int srcMid = t - 2 * c;
        // The four corners are copied unscaled from the texture's corners.
        g.m_280411_(FRAME, x, y, c, c, 0, 0, c, c, t, t);
        g.m_280411_(FRAME, x + w - c, y, c, c, t - c, 0, c, c, t, t);
        g.m_280411_(FRAME, x, y + h - c, c, c, 0, t - c, c, c, t, t);
        g.m_280411_(FRAME, x + w - c, y + h - c, c, c, t - c, t - c, c, c, t, t);
        // The edges stretch the middle of each texture side. The centre is never drawn, so
        // whatever lies beneath stays visible.
        g.m_280411_(FRAME, x + c, y, mw, c, c, 0, srcMid, c, t, t);
        g.m_280411_(FRAME, x + c, y + h - c, mw, c, c, t - c, srcMid, c, t, t);
        g.m_280411_(FRAME, x, y + c, c, mh, 0, c, c, srcMid, t, t);
        g.m_280411_(FRAME, x + w - c, y + c, c, mh, t - c, c, c, srcMid, t, t);
    }

    /**
     * Tiles the star texture across the given area, offset by {@code ox, oy}. Each 256px tile on
     * screen samples the full 512px texture.
     */
    public static void starfield(GuiGraphics g, int x, int y, int w, int h, float ox, float oy) {
        if (w <= 0 || h <= 0) {
            return;
        }
        RenderSystem.enableBlend();
        float scale = STAR_TEX / (float) STAR_TILE;
        // Wraps the offset into 0..255 even when it is negative. For example, ox = -10 gives (-10
        // + 256) % 256 = 246.
        float phaseX = ((ox % STAR_TILE) + STAR_TILE) % STAR_TILE;
        float phaseY = ((oy % STAR_TILE) + STAR_TILE) % STAR_TILE;
        // Starting one tile before the phased origin makes sure some tile covers the top-left
        // edge. Tiles that fall wholly outside the area are skipped by the clip check below.
        for (float ty = y - phaseY - STAR_TILE; ty < y + h; ty += STAR_TILE) {
            for (float tx = x - phaseX - STAR_TILE; tx < x + w; tx += STAR_TILE) {
                // Clips the current tile to the target area.
                int x0 = Math.max(x, Math.round(tx));
                int y0 = Math.max(y, Math.round(ty));
                int x1 = Math.min(x + w, Math.round(tx) + STAR_TILE);
                int y1 = Math.min(y + h, Math.round(ty) + STAR_TILE);
                if (x1 <= x0 || y1 <= y0) {
                    continue;
                }
                // The source offset is the clipped amount times 2. For example, a tile starting at
                // -246 clipped to x0 = 0 samples from u = 492, and its 10px visible part takes 20
                // texels.
                g.m_280411_(STARS, x0, y0, x1 - x0, y1 - y0,
                        (x0 - Math.round(tx)) * scale, (y0 - Math.round(ty)) * scale,
                        Math.round((x1 - x0) * scale), Math.round((y1 - y0) * scale), STAR_TEX, STAR_TEX);
            }
        }
    }

    /**
     * The book window: a starfield inset by 8px with the frame drawn over it.
     */
    public static void window(GuiGraphics g, int x, int y, int w, int h) {
        // The starfield is inset by 8px so that it ends under the frame's 16px rim instead of
        // outside it.
        starfield(g, x + 8, y + 8, w - 16, h - 16, 0, 0);
        frame(g, x, y, w, h);
    }

    /**
     * A panel filled with {@link #PANEL}.
     */
    public static void card(GuiGraphics g, int x, int y, int w, int h) {
        panel(g, x, y, w, h, PANEL);
    }

    /**
     * A flat-filled panel with a 1px edge in {@link #PANEL_EDGE}.
     */
    public static void panel(GuiGraphics g, int x, int y, int w, int h, int fill) {
        // The fill is drawn first, then four 1px edges over it, so the border lies inside the
        // rectangle.
        g.m_280509_(x, y, x + w, y + h, fill);
        g.m_280509_(x, y, x + w, y + 1, PANEL_EDGE);
        g.m_280509_(x, y + h - 1, x + w, y + h, PANEL_EDGE);
        g.m_280509_(x, y, x + 1, y + h, PANEL_EDGE);
        g.m_280509_(x + w - 1, y, x + w, y + h, PANEL_EDGE);
    }

    /**
     * A clickable plate: unlike {@link #card} it brightens with {@code hover}, so an interactive
     * element visibly answers the pointer.  {@code danger} adds a {@link #WARN} line along the bottom edge.
     */
    public static void plate(GuiGraphics g, int x, int y, int w, int h, float hover, boolean danger) {
        // hover runs from 0 to 1: at 0 the fill is PLATE, at 1 it is PLATE_HOT. The inner top line
        // also rises from half to full alpha.
        int fill = mix(PLATE, PLATE_HOT, hover);
        panel(g, x, y, w, h, fill);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, alpha(PLATE_EDGE, 0.5F + 0.5F * hover));
        if (danger) {
            g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, WARN);
        }
    }

    /** The thaumonomicon's own item texture as an icon. */
    public static void bookIcon(GuiGraphics g, int x, int y) {
        RenderSystem.enableBlend();
        // UVs 0..1 over a texture size of 1 map the whole image onto 16x16.
        g.m_280411_(BookArt.tc("textures/items/thaumonomicon.png"), x, y, 16, 16, 0, 0, 1, 1, 1, 1);
    }

    /** Flat progress rail, filled to {@code fraction} (clamped to 0..1) in the given colour. */
    public static void progress(GuiGraphics g, float x, float y, float w, float h, float fraction, int color) {
        int x0 = Math.round(x);
        int y0 = Math.round(y);
        int x1 = Math.round(x + w);
        int y1 = Math.round(y + h);
        g.m_280509_(x0, y0, x1, y1, WELL);
        // The fraction is clamped first. For example, x0 = 10, x1 = 110 and 0.25 give fill = 35. A
        // result of x0 draws no fill at all.
        int fill = Math.round(x0 + (x1 - x0) * Math.max(0, Math.min(1, fraction)));
        if (fill > x0) {
            g.m_280509_(x0, y0, fill, y1, color);
        }
    }
}
