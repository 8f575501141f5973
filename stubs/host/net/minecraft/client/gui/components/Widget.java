/*
 * Stand-in for the base of Minecraft's GUI widgets (not the real one; this project never names
 * it): a rectangle with a message that may be active and focused, and gets mouse and keyboard
 * input from its screen. A left click inside an active widget is its click (onClick); other input
 * is not taken unless a widget handles it.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Widget {
    protected int f_93618_;
    protected int f_93619_;
    /** Whether the widget takes clicks. */
    public boolean f_93623_ = true;
    private final int x;
    private final int y;
    private final Component message;
    private boolean focused;

    protected Widget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() {
        return x;
    }

    public int m_252907_() {
        return y;
    }

    public boolean m_93696_() {
        return focused;
    }

    /** Set by the screen as its focus moves. */
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** Whether the point is inside the widget (used by the screen to find the widget under the mouse). */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + f_93618_ && mouseY >= y && mouseY < y + f_93619_;
    }

    /** The widget's label. */
    public Component m_6035_() {
        return message;
    }

    /** Draws the widget (nothing is drawn in the stand-in). */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93623_ && button == 0 && isMouseOver(mouseX, mouseY)) {
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** A left click inside the active widget. */
    protected void onClick(double mouseX, double mouseY) {
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    public boolean m_7933_(int key, int scanCode, int modifiers) {
        return false;
    }

    public boolean m_5534_(char character, int modifiers) {
        return false;
    }
}
