/*
 * Stand-in for Minecraft's EditBox (not the real one): a one-line text field with a value, a
 * cursor and a maximum length (32 until set). While it has the focus and is editable, typed
 * characters go in at the cursor (control characters and the section sign are dropped), and
 * Backspace, Delete, Left, Right, Home, End and Ctrl+V (paste from the keyboard handler's
 * clipboard) work; a click puts the cursor at the character under the mouse. Text beyond the
 * maximum length is cut off. The responder hears every change of the value, setValue included.
 * Hint, colour and border only change how the field is drawn, which the stand-in does not do,
 * except that the text starts 4 pixels in with a border.
 */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class EditBox extends Widget {
    private final Font font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean editable = true;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Whether the field is drawn with a border (and its text inset by 4 pixels). */
    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    /** The maximum length; a longer value is cut to it. */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            change(value.substring(0, maxLength), maxLength);
        }
    }

    /** The text colour (only drawn). */
    public void m_94202_(int color) {
    }

    /** The text shown while the field is empty (only drawn). */
    public void m_257771_(Component hint) {
    }

    /** Sets the value (cut to the maximum length) with the cursor at its end. */
    public void m_94144_(String value) {
        String cut = value.length() > maxLength ? value.substring(0, maxLength) : value;
        change(cut, cut.length());
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public String m_94155_() {
        return value;
    }

    /** Whether typing changes the value. */
    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        int start = m_252754_() + (bordered ? 4 : 0);
        cursor = font.m_92834_(value, (int) Math.floor(mouseX) - start + 3).length();
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        if (!m_93696_() || !editable || !allowed(character)) {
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
        boolean control = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        switch (key) {
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (editable && cursor > 0) {
                    change(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (editable && cursor < value.length()) {
                    change(value.substring(0, cursor) + value.substring(cursor + 1), cursor);
                }
            }
            case GLFW.GLFW_KEY_V -> {
                if (!control) {
                    return false;
                }
                if (editable) {
                    insert(Minecraft.m_91087_().f_91068_.clipboard());
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private void insert(String text) {
        StringBuilder kept = new StringBuilder();
        text.chars().filter(c -> allowed((char) c)).forEach(c -> kept.append((char) c));
        String added = kept.substring(0, Math.min(kept.length(), Math.max(0, maxLength - value.length())));
        change(value.substring(0, cursor) + added + value.substring(cursor), cursor + added.length());
    }

    private void change(String next, int nextCursor) {
        boolean changed = !next.equals(value);
        value = next;
        cursor = nextCursor;
        if (changed && responder != null) {
            responder.accept(value);
        }
    }

    private static boolean allowed(char character) {
        return character >= ' ' && character != 127 && character != '\u00a7';
    }
}
