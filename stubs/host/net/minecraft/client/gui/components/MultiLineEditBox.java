/*
 * Stand-in for Minecraft's MultiLineEditBox (not the real one): a text area whose value may hold
 * newlines, with a cursor and a character limit (none until set). While it has the focus, typed
 * characters go in at the cursor (control characters and the section sign are dropped), Enter
 * inserts a newline, and Backspace, Delete, Left, Right, Home and End (of the line) and Ctrl+V
 * (paste) work; a click moves the cursor to the end. Text beyond the limit is cut off. The value
 * listener hears every change, setValue included. Drawing calls the two hooks subclasses override
 * (background, then decorations such as a scroll bar), which draw nothing here.
 */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class MultiLineEditBox extends Widget {
    private String value = "";
    private int cursor;
    private int limit = Integer.MAX_VALUE;
    private Consumer<String> listener = value -> {};

    /** The placeholder is the text shown while the area is empty (only drawn). */
    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component message,
            Component placeholder) {
        super(x, y, width, height, message);
    }

    /** The most characters the value may hold; a longer value is cut to it. */
    public void m_239313_(int limit) {
        this.limit = limit;
        if (value.length() > limit) {
            change(value.substring(0, limit), limit);
        }
    }

    /** Sets the value (cut to the limit) with the cursor at its end. */
    public void m_240159_(String value) {
        String cut = value.length() > limit ? value.substring(0, limit) : value;
        change(cut, cut.length());
    }

    public String m_239249_() {
        return value;
    }

    public void m_239273_(Consumer<String> listener) {
        this.listener = listener;
    }

    /** Advances the cursor blink (only drawn). */
    public void m_239213_() {
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_240048_(graphics);
        m_239516_(graphics);
    }

    /** Draws the area's background and border. */
    protected void m_240048_(GuiGraphics graphics) {
    }

    /** Draws the area's decorations over its text. */
    protected void m_239516_(GuiGraphics graphics) {
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        cursor = value.length();
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        if (!m_93696_() || !allowed(character)) {
            return false;
        }
        insert(String.valueOf(character));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!m_93696_()) {
            return false;
        }
        switch (key) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> insert("\n");
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = value.lastIndexOf('\n', cursor - 1) + 1;
            case GLFW.GLFW_KEY_END -> {
                int end = value.indexOf('\n', cursor);
                cursor = end < 0 ? value.length() : end;
            }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    change(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) {
                    change(value.substring(0, cursor) + value.substring(cursor + 1), cursor);
                }
            }
            case GLFW.GLFW_KEY_V -> {
                if ((modifiers & GLFW.GLFW_MOD_CONTROL) == 0) {
                    return false;
                }
                insert(Minecraft.m_91087_().f_91068_.clipboard());
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private void insert(String text) {
        StringBuilder kept = new StringBuilder();
        text.chars().filter(c -> c == '\n' || allowed((char) c)).forEach(c -> kept.append((char) c));
        String added = kept.substring(0, Math.min(kept.length(), Math.max(0, limit - value.length())));
        change(value.substring(0, cursor) + added + value.substring(cursor), cursor + added.length());
    }

    private void change(String next, int nextCursor) {
        boolean changed = !next.equals(value);
        value = next;
        cursor = nextCursor;
        if (changed) {
            listener.accept(value);
        }
    }

    private static boolean allowed(char character) {
        return character >= ' ' && character != 127 && character != '\u00a7';
    }
}
