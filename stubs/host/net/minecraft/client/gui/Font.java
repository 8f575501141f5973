/*
 * Stand-in for Minecraft's Font (not the real one): measures, trims and wraps text through its
 * StringSplitter (every character StringSplitter.ADVANCE = 6 pixels wide, lines 9 pixels high).
 * It has no glyphs: drawing text only reports where the text would end.
 */
package net.minecraft.client.gui;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    /** The height of a line of text. */
    public final int f_92710_ = 9;
    private final StringSplitter splitter = new StringSplitter();

    /** A font over the glyph sources by font id (unused: every glyph is the same width). */
    public Font(Function<ResourceLocation, ?> fonts, boolean filterFishyGlyphs) {
    }

    public StringSplitter m_92865_() {
        return splitter;
    }

    /** The width of the text. */
    public int m_92895_(String text) {
        return m_92865_().width(text);
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text.text());
    }

    /** The longest start of the text that fits in width. */
    public String m_92834_(String text, int width) {
        return m_92865_().headByWidth(text, width);
    }

    /** The text wrapped into lines that fit in width. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        return m_92865_().split(text.getString(), width).stream().map(FormattedCharSequence::new).toList();
    }

    /** Draws the text (not in the stand-in) and returns the x where it ends, one more with a shadow. */
    public int m_272078_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
            MultiBufferSource buffers, DisplayMode mode, int background, int light, boolean bidirectional) {
        return (int) x + m_92895_(text) + (shadow ? 1 : 0);
    }

    /** How drawn text meets what is behind it. */
    public enum DisplayMode {
        NORMAL
    }
}
