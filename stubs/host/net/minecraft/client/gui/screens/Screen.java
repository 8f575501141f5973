/*
 * Stand-in for Minecraft's Screen (not the real one): a titled GUI screen with widgets. The client
 * shows it through Minecraft.m_91152_, which calls init with the window's gui-scaled size: fields
 * are set, the widgets cleared and m_7856_ run. Input reaches the widgets as in the game: a click
 * goes to the first widget (in the order added) that takes it, which gets the focus (a left click
 * also starts a drag of it); a release or a wheel turn goes to the widget under the mouse; a drag
 * to the focused widget while dragging with the left button; keys and typed characters to the
 * focused widget, except Escape, which closes the screen (m_7379_: back to no screen).
 */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Widget;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component f_96539_;
    /** The client; null until the screen is shown. */
    @Nullable
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<Widget> widgets = new ArrayList<>();
    @Nullable
    private Widget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Called by Minecraft.m_91152_ when the screen is shown, with the gui-scaled window size. */
    public final void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_169413_();
        m_7522_(null);
        m_7856_();
    }

    /** Lays the screen out again at that gui-scaled size, as when it is shown (init). */
    public void m_6574_(Minecraft minecraft, int width, int height) {
        init(minecraft, width, height);
    }

    /** Adds the widgets; runs each time the screen is shown. */
    protected void m_7856_() {
    }

    /** Runs once a client tick while the screen is shown. */
    public void m_86600_() {
    }

    /** Draws the screen: here its widgets. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Widget widget : List.copyOf(widgets)) {
            widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Draws the dimmed background. */
    public void m_280273_(GuiGraphics graphics) {
    }

    /** Adds a widget that is drawn and gets input; returns it. */
    protected <T extends Widget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** Removes every widget (the focus is left as it is). */
    protected void m_169413_() {
        widgets.clear();
    }

    /** Gives the widget (or, with null, nothing) the focus. */
    public void m_7522_(@Nullable Widget widget) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }

    @Nullable
    public Widget m_7222_() {
        return focused;
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (Widget widget : List.copyOf(widgets)) {
            if (widget.m_6375_(mouseX, mouseY, button)) {
                m_7522_(widget);
                if (button == 0) {
                    dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = false;
        Widget widget = under(mouseX, mouseY);
        return widget != null && widget.m_6348_(mouseX, mouseY, button);
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0
                && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        Widget widget = under(mouseX, mouseY);
        return widget != null && widget.m_6050_(mouseX, mouseY, delta);
    }

    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    public boolean m_5534_(char character, int modifiers) {
        return focused != null && focused.m_5534_(character, modifiers);
    }

    /** Closes the screen: the client shows no screen. */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** Whether the game pauses while the screen is shown. */
    public boolean m_7043_() {
        return true;
    }

    /** Whether a Shift key is held. */
    public static boolean m_96638_() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft != null && (minecraft.f_91068_.isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT)
                || minecraft.f_91068_.isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT));
    }

    /** The screen's widgets in the order added. */
    public List<Widget> m_6702_() {
        return List.copyOf(widgets);
    }

    /** Stand-in only: the screen's widgets in the order added (to find and click them). */
    public List<Widget> children() {
        return List.copyOf(widgets);
    }

    @Nullable
    private Widget under(double mouseX, double mouseY) {
        for (Widget widget : widgets) {
            if (widget.isMouseOver(mouseX, mouseY)) {
                return widget;
            }
        }
        return null;
    }
}
