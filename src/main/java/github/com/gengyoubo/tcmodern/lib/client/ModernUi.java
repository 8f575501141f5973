/*
 * Supplies the shared GUI palette as ARGB constants and builds every filled shape along one path.
 * round(), hex() and circle() compute outline points and hand them to polygon(), which fans them
 * from their centroid and blends colors by height. ring(), hexRing() and line() emit their own
 * four-vertex quads through vertex() instead. Higher-level pieces such as window(), card(),
 * button() and progress() layer these primitives with fixed radii and palette colors.
 */
package github.com.gengyoubo.tcmodern.lib.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

/**
 * Rendering helpers for the GUI: filled rounded shapes, rings, hexagons, lines, soft drop
 * shadows and small text helpers. Shapes draw in the current GUI pose and are
 * color-interpolated for vertical gradients.
 */
public final class ModernUi {
    // Shadow base color; shadow() supplies the alpha.
    public static final int SHADOW = 0x000000;
    /**
     * Start and end colors of the window body gradient.
     */
    public static final int PANEL_TOP = 0xF61C1F2B;
    public static final int PANEL_BOTTOM = 0xF6121420;
    /**
     * Translucent white overlays; the hover variant is a little more opaque.
     */
    public static final int SURFACE = 0x14FFFFFF;
    public static final int SURFACE_HOVER = 0x24FFFFFF;
    /** Recessed well used behind icons and low-emphasis controls. */
    public static final int WELL = 0x40000000;
    public static final int DIVIDER = 0x14FFFFFF;
    public static final int HIGHLIGHT = 0x1AFFFFFF;
    public static final int TEXT = 0xFFF1F2F7;
    public static final int MUTED = 0xFF9AA0B4;
    public static final int FAINT = 0xFF5F6578;
    /**
     * ACCENT_LIGHT and ACCENT_DEEP are lighter and darker shades of ACCENT, used by button() for
     * its gradient.
     */
    public static final int ACCENT = 0xFF8B6CFF;
    public static final int ACCENT_LIGHT = 0xFFB39DFF;
    public static final int ACCENT_DEEP = 0xFF6A4BE0;
    public static final int GOLD = 0xFFF2C14E;
    public static final int GOOD = 0xFF4FD1A5;
    public static final int WARN = 0xFFFF7A6B;
    public static final int INK = 0xFF5B8CFF;

    private ModernUi() {}

    /** Applies an alpha factor 0..1 to an ARGB color. */
    public static int alpha(int color, float factor) {
        // The factor is clamped to 0..1 and scales the existing alpha while RGB stays as is;
        // alpha(0xFF8B6CFF, 0.25) gives round(255 × 0.25) = 64, so 0x408B6CFF.
        int a = Math.round((color >>> 24) * Math.max(0f, Math.min(1f, factor)));
        return (a << 24) | (color & 0xFFFFFF);
    }

    /** Linear blend of two ARGB colors, t in [0,1]. */
    public static int mix(int from, int to, float t) {
        // Each channel is interpolated on its own and rounded, so mix(0xFF000000, 0xFFFFFFFF, 0.5)
        // gives 128 per color channel, that is 0xFF808080.
        t = Math.max(0f, Math.min(1f, t));
        int a = Math.round((from >>> 24) + ((to >>> 24) - (from >>> 24)) * t);
        int r = Math.round((from >> 16 & 0xFF) + ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)) * t);
        int g = Math.round((from >> 8 & 0xFF) + ((to >> 8 & 0xFF) - (from >> 8 & 0xFF)) * t);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Draws a filled convex polygon as a fan around its centroid, shading top-to-bottom by the given colors. */
    public static void polygon(GuiGraphics graphics, float[] xs, float[] ys, int top, int bottom) {
        // Expects the points in outline order, since each consecutive pair, wrapping back to the
        // first, is one edge of the fan.
        int n = xs.length;
        float cx = 0, cy = 0, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            cx += xs[i];
            cy += ys[i];
            minY = Math.min(minY, ys[i]);
            maxY = Math.max(maxY, ys[i]);
        }
        cx /= n;
        cy /= n;
        // span is floored at 1e-3 so a flat shape doesn't divide by zero; all of its colors then
        // come from top.
        float span = Math.max(1e-3f, maxY - minY);
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
        VertexConsumer buffer = graphics.m_280091_().m_6299_(RenderType.m_285907_());
        // Each vertex takes the color at its own height: with minY 10 and maxY 30, a point at y 20
        // gets the half-way mix.
        int center = mix(top, bottom, (cy - minY) / span);
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            // Four vertices per slice with the last repeated, matching the four-vertex grouping
            // that ring() and line() use for their quads.
            vertex(buffer, pose, cx, cy, center);
            vertex(buffer, pose, xs[j], ys[j], mix(top, bottom, (ys[j] - minY) / span));
            vertex(buffer, pose, xs[i], ys[i], mix(top, bottom, (ys[i] - minY) / span));
            vertex(buffer, pose, xs[i], ys[i], mix(top, bottom, (ys[i] - minY) / span));
        }
        graphics.m_280262_();
    }

    private static void vertex(VertexConsumer buffer, Matrix4f pose, float x, float y, int color) {
        // The ARGB int is passed as separate R, G, B and A bytes.
        buffer.m_252986_(pose, x, y, 0).m_6122_(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >>> 24).m_5752_();
    }

    /** Filled rounded rectangle with a vertical top-to-bottom gradient. */
    public static void round(GuiGraphics graphics, float x, float y, float w, float h, float r, int top, int bottom) {
        // The radius is clamped to half the shorter side, so w 20, h 10 and r 8 give r 5.
        r = Math.max(0f, Math.min(r, Math.min(w, h) / 2f));
        // Small corners get fewer arc steps; with 6 steps the outline has 4 × 7 = 28 points.
        int steps = r < 3f ? 3 : 6;
        float[] xs = new float[4 * (steps + 1)];
        float[] ys = new float[xs.length];
        // Corners run top-right, bottom-right, bottom-left, top-left, each arc sweeping 90° from
        // its start angle, so the points go round the outline in order as polygon() needs.
        float[][] centers = {
                {x + w - r, y + r, -90}, {x + w - r, y + h - r, 0},
                {x + r, y + h - r, 90}, {x + r, y + r, 180}};
        int k = 0;
        for (float[] corner : centers) {
            for (int s = 0; s <= steps; s++) {
                double a = Math.toRadians(corner[2] + 90.0 * s / steps);
                xs[k] = corner[0] + (float) Math.cos(a) * r;
                ys[k++] = corner[1] + (float) Math.sin(a) * r;
            }
        }
        polygon(graphics, xs, ys, top, bottom);
    }

    public static void round(GuiGraphics graphics, float x, float y, float w, float h, float r, int color) {
        round(graphics, x, y, w, h, r, color, color);
    }

    /** Stroked ring — the rounded-perimeter band between an outer and an inner rounded rect. */
    public static void ring(GuiGraphics graphics, float x, float y, float w, float h, float r, float width, int color) {
        // Outer and inner outlines come from perimeter() with the same step count, so point i of
        // one pairs with point i of the other in each band quad.
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
        VertexConsumer buffer = graphics.m_280091_().m_6299_(RenderType.m_285907_());
        int steps = 24;
        float[] outer = perimeter(x, y, w, h, r, steps);
        // The inner rect is inset by width on every side, and its radius shrinks by width, floored
        // at 0.
        float[] inner = perimeter(x + width, y + width, w - 2 * width, h - 2 * width, Math.max(0, r - width), steps);
        int n = outer.length / 2;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            vertex(buffer, pose, outer[2 * i], outer[2 * i + 1], color);
            vertex(buffer, pose, inner[2 * i], inner[2 * i + 1], color);
            vertex(buffer, pose, inner[2 * j], inner[2 * j + 1], color);
            vertex(buffer, pose, outer[2 * j], outer[2 * j + 1], color);
        }
        graphics.m_280262_();
    }

    /** Flat x/y point list of a rounded-rect perimeter. */
    private static float[] perimeter(float x, float y, float w, float h, float r, int steps) {
        r = Math.max(0f, Math.min(r, Math.min(w, h) / 2f));
        // steps is split over four corners: 24 gives 6 per corner and 8 × 7 = 56 floats, or 28
        // points, in the same order as round().
        int per = steps / 4;
        float[] points = new float[8 * (per + 1)];
        float[][] centers = {
                {x + w - r, y + r, -90}, {x + w - r, y + h - r, 0},
                {x + r, y + h - r, 90}, {x + r, y + r, 180}};
        int k = 0;
        for (float[] corner : centers) {
            for (int s = 0; s <= per; s++) {
                double a = Math.toRadians(corner[2] + 90.0 * s / per);
                points[k++] = corner[0] + (float) Math.cos(a) * r;
                points[k++] = corner[1] + (float) Math.sin(a) * r;
            }
        }
        return points;
    }

    /** Soft elevation shadow: stacked, expanding, very low-alpha rounds. */
    public static void shadow(GuiGraphics graphics, float x, float y, float w, float h, float r, int layers, float strength) {
        // Layers are drawn outermost first and overlap, so opacity builds toward the shape; for
        // window() each layer's alpha is round(255 × 0.45 / 8) = 14.
        for (int i = layers; i >= 1; i--) {
            int a = Math.round(255f * strength / layers);
            // Each layer grows by i on every side and moves down by i/2, so the shadow reaches
            // further below than above: layer 8 spans y − 4 to y + h + 12.
            round(graphics, x - i, y - i + i / 2f, w + 2 * i, h + 2 * i, r + i, (a << 24) | SHADOW);
        }
    }

    /** Filled hexagon with points to the left and right, shaded top-to-bottom. */
    public static void hex(GuiGraphics graphics, float cx, float cy, float size, int top, int bottom) {
        float[] xs = new float[6];
        float[] ys = new float[6];
        // Vertices sit every 60° from 0°, giving points at left and right with flat top and bottom
        // edges; with y growing downward they run clockwise on screen.
        for (int i = 0; i < 6; i++) {
            double a = Math.toRadians(60 * i);
            xs[i] = cx + (float) Math.cos(a) * size;
            ys[i] = cy + (float) Math.sin(a) * size;
        }
        polygon(graphics, xs, ys, top, bottom);
    }

    public static void hex(GuiGraphics graphics, float cx, float cy, float size, int color) {
        hex(graphics, cx, cy, size, color, color);
    }

    /** Stroked hexagon ring. */
    public static void hexRing(GuiGraphics graphics, float cx, float cy, float size, float width, int color) {
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
        VertexConsumer buffer = graphics.m_280091_().m_6299_(RenderType.m_285907_());
        for (int i = 0; i < 6; i++) {
            double a = Math.toRadians(60 * i), b = Math.toRadians(60 * (i + 1));
            float ox1 = cx + (float) Math.cos(a) * size, oy1 = cy + (float) Math.sin(a) * size;
            float ox2 = cx + (float) Math.cos(b) * size, oy2 = cy + (float) Math.sin(b) * size;
            // The inner radius is size minus width, and the inner vertices share the outer angles,
            // so each edge becomes a trapezoid quad.
            float inner = size - width;
            float ix1 = cx + (float) Math.cos(a) * inner, iy1 = cy + (float) Math.sin(a) * inner;
            float ix2 = cx + (float) Math.cos(b) * inner, iy2 = cy + (float) Math.sin(b) * inner;
            vertex(buffer, pose, ox1, oy1, color);
            vertex(buffer, pose, ix1, iy1, color);
            vertex(buffer, pose, ix2, iy2, color);
            vertex(buffer, pose, ox2, oy2, color);
        }
        graphics.m_280262_();
    }

    /** Straight line of the given thickness, drawn as an oriented quad. */
    public static void line(GuiGraphics graphics, float x1, float y1, float x2, float y2, float width, int color) {
        float dx = x2 - x1, dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // Segments shorter than 1e-3 are skipped, which also avoids dividing by a zero length.
        if (length < 1e-3f) return;
        // (nx, ny) is the unit normal scaled to half the width, so the quad extends width/2 to
        // each side of the segment.
        float nx = (-dy / length) * width / 2f;
        float ny = (dx / length) * width / 2f;
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();
        VertexConsumer buffer = graphics.m_280091_().m_6299_(RenderType.m_285907_());
        // The same quad across the segment, emitted in both windings.
        vertex(buffer, pose, x1 + nx, y1 + ny, color);
        vertex(buffer, pose, x1 - nx, y1 - ny, color);
        vertex(buffer, pose, x2 - nx, y2 - ny, color);
        vertex(buffer, pose, x2 + nx, y2 + ny, color);
        // A single quad's winding flips with the segment's direction, and the second copy covers
        // the opposite case.
        vertex(buffer, pose, x2 + nx, y2 + ny, color);
        vertex(buffer, pose, x2 - nx, y2 - ny, color);
        vertex(buffer, pose, x1 - nx, y1 - ny, color);
        vertex(buffer, pose, x1 + nx, y1 + ny, color);
        graphics.m_280262_();
    }

    /** Filled 16-sided circle approximation in a single color. */
    public static void circle(GuiGraphics graphics, float cx, float cy, float radius, int color) {
        // Sixteen points around the circle, filled through polygon() in a single color.
        int n = 16;
        float[] xs = new float[n], ys = new float[n];
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * i / n;
            xs[i] = cx + (float) Math.cos(a) * radius;
            ys[i] = cy + (float) Math.sin(a) * radius;
        }
        polygon(graphics, xs, ys, color, color);
    }

    /** The window: shadow + dark gradient body + a faint rim. */
    public static void window(GuiGraphics graphics, int x, int y, int w, int h) {
        // An 8-layer shadow at strength 0.45, then the gradient body, then a 1-pixel highlight
        // ring, all with radius 10.
        shadow(graphics, x, y, w, h, 10, 8, 0.45f);
        round(graphics, x, y, w, h, 10, PANEL_TOP, PANEL_BOTTOM);
        ring(graphics, x, y, w, h, 10, 1f, HIGHLIGHT);
    }

    /** A content card / tile inside the window. */
    public static void card(GuiGraphics graphics, int x, int y, int w, int h) {
        // Gradient from SURFACE down to an even fainter white.
        round(graphics, x, y, w, h, 7, SURFACE, 0x0AFFFFFF);
    }

    /** A rounded inventory-slot well behind a 16px content icon. */
    public static void slot(GuiGraphics graphics, int x, int y) {
        // An 18x18 well offset one pixel up and left, so a 16px icon drawn at (x, y) sits centered
        // in it.
        round(graphics, x - 1, y - 1, 18, 18, 4, WELL);
    }

    /** Pill button: primary = accent gradient with a hover glow; secondary = translucent capsule; inactive = outline. */
    public static void button(GuiGraphics graphics, Font font, int x, int y, int w, int h, Component label,
                              boolean active, boolean primary, float hover) {
        // Inactive buttons get only an outline and ignore hover.
        if (!active) {
            ring(graphics, x, y, w, h, h / 2f, 1f, 0x22FFFFFF);
            centered(graphics, font, label, x + w / 2, y + (h - 8) / 2 + 1, FAINT);
            return;
        }
        if (primary) {
            // hover works as a 0..1 amount: the glow, the upward lift of hover pixels and the
            // color blends all scale with it, and the glow is drawn only when hover is above zero.
            if (hover > 0) round(graphics, x - 2, y - 1, w + 4, h + 3, h / 2f + 2, alpha(ACCENT, 0.25f * hover));
            round(graphics, x, y - hover, w, h, h / 2f, mix(ACCENT_LIGHT, 0xFFC9B8FF, hover), mix(ACCENT, ACCENT_LIGHT, hover * 0.4f));
        } else {
            round(graphics, x, y - hover, w, h, h / 2f, mix(0x1FFFFFFF, 0x33FFFFFF, hover));
        }
        // The label lifts with the body; y + (h − 8)/2 + 1 centres 8-pixel-high text, so h 20
        // gives y + 7. Primary buttons use dark text and the others TEXT.
        centered(graphics, font, label, x + w / 2, Math.round(y + (h - 8) / 2f + 1 - hover), primary ? 0xFF14121F : TEXT);
    }

    public static void text(GuiGraphics graphics, Font font, Component text, int x, int y, int color) {
        graphics.m_280614_(font, text, x, y, color, false);
    }

    public static void text(GuiGraphics graphics, Font font, String text, int x, int y, int color) {
        graphics.m_280056_(font, text, x, y, color, false);
    }

    public static void centered(GuiGraphics graphics, Font font, Component text, int x, int y, int color) {
        // Shifts left by half the measured text width, so x is the centre.
        graphics.m_280614_(font, text, x - font.m_92852_(text) / 2, y, color, false);
    }

    /** Ellipsized single line for a known pixel width. */
    public static String clip(Font font, String text, int width) {
        // Returns the text unchanged when it fits; otherwise it trims to width minus the ellipsis
        // width and appends the ellipsis, keeping the result within width.
        if (font.m_92895_(text) <= width) return text;
        return font.m_92834_(text, width - font.m_92895_("…")) + "…";
    }

    /** A tiny count/status badge anchored to the right edge (e.g. "3", "1/5", "✓"). */
    public static void badge(GuiGraphics graphics, Font font, String text, float right, float y, int color) {
        // The pose is pushed and popped so that the translation and the 0.75 scale affect only
        // this text.
        float scale = 0.75f;
        graphics.m_280168_().m_85836_();
        // Anchors the scaled text's right edge at right, at depth 150.
        graphics.m_280168_().m_252880_(right - font.m_92895_(text) * scale, y + 1, 150);
        graphics.m_280168_().m_85841_(scale, scale, 1f);
        graphics.m_280056_(font, text, 0, 0, color, true);
        graphics.m_280168_().m_85849_();
    }

    /** Soft rounded progress bar. */
    public static void progress(GuiGraphics graphics, float x, float y, float w, float h, float fraction, int color) {
        round(graphics, x, y, w, h, h / 2f, WELL);
        // fraction is clamped to 0..1.
        float filled = w * Math.max(0f, Math.min(1f, fraction));
        // Once the fill is at least as wide as the bar is tall, it is drawn as its own pill with a
        // lighter top; below that a circle of radius filled/2 + 0.5 stands in, so h 6 with filled
        // 3 gives radius 2.
        if (filled >= h) {
            round(graphics, x, y, filled, h, h / 2f, mix(color, 0xFFFFFFFF, 0.25f), color);
        } else if (filled > 0) {
            // Fully rounded start cap: a pill can't shrink like a rect near zero.
            circle(graphics, x + h / 2f, y + h / 2f, h / 2f * filled / h + 0.5f, color);
        }
    }

    /** Muted label text without a box. */
    public static void label(GuiGraphics graphics, Font font, Component text, int x, int y) {
        graphics.m_280614_(font, text, x, y, MUTED, false);
    }

    /** Tiny magnifier glyph (ring + handle) drawn at (x, y). */
    public static void magnifier(GuiGraphics graphics, float x, float y, int color) {
        // A 7x7 ring with radius 3.5 is a full circle, stroked 1.2 wide; the handle runs
        // diagonally from (x + 6, y + 6) to (x + 9, y + 9).
        ring(graphics, x, y, 7, 7, 3.5f, 1.2f, color);
        line(graphics, x + 6, y + 6, x + 9, y + 9, 1.5f, color);
    }

    /**
     * Eases {@code value} toward {@code target} by a fraction of {@code seconds * speed} of the
     * remaining distance, capped at reaching the target.
     */
    public static float approach(float value, float target, float seconds, float speed) {
        // step is capped at 1, so a long frame lands exactly on target; value 0, target 10,
        // seconds 0.05 and speed 10 give step 0.5 and return 5.
        float step = Math.min(1f, seconds * speed);
        return value + (target - value) * step;
    }
}
