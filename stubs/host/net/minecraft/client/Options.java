/*
 * Stand-in for Minecraft's Options (not the real one): the client's settings, here the key binding
 * read and the settings the in-game checks change. Those are kept, and nothing else reads them.
 */
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    /** The key that opens and closes the inventory (and closes container screens): E. */
    public final KeyBinding f_92092_ = new KeyBinding(GLFW.GLFW_KEY_E);
    /** A switch the in-game checks turn off (its meaning is not modelled). */
    public boolean f_92126_ = true;
    /** The code of the language chosen in the settings. */
    public String f_92075_ = "en_us";
    private final Setting<Integer> setting = new Setting<>(0);

    Options() {}

    /** A numeric setting the in-game checks set (its meaning is not modelled). */
    public Setting<Integer> m_231984_() {
        return setting;
    }
}
