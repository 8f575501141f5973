/*
 * Stand-in for the game window of Minecraft's client (not the real one; this project never names
 * its type): no window is opened, so the handle is 0, and the framebuffer has one pixel per
 * gui-scaled unit.
 */
package net.minecraft.client;

public final class Window {
    private final int width;
    private final int height;

    /** Stand-in only (made by Minecraft): a window of that gui-scaled size. */
    Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The native window handle (for GLFW calls); 0, as no window is opened. */
    public long m_85439_() {
        return 0L;
    }

    /** The gui-scaled width. */
    public int m_85445_() {
        return width;
    }

    /** The gui-scaled height. */
    public int m_85446_() {
        return height;
    }

    /** The framebuffer width in pixels (the gui-scaled width here). */
    public int m_85441_() {
        return width;
    }

    /** The framebuffer height in pixels (the gui-scaled height here). */
    public int m_85442_() {
        return height;
    }
}
