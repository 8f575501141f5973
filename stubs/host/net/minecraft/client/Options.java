/* Stand-in for Minecraft's Options (not the real one): the client's settings, here the one key binding read. */
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    /** The key that opens and closes the inventory (and closes container screens): E. */
    public final KeyBinding f_92092_ = new KeyBinding(GLFW.GLFW_KEY_E);

    Options() {}
}
