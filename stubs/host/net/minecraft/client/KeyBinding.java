/* Stand-in for Minecraft's key bindings (not the real one; this project never names the type): an action bound to a key. */
package net.minecraft.client;

public class KeyBinding {
    private final int key;

    KeyBinding(int key) {
        this.key = key;
    }

    /** Whether the pressed key (GLFW key code and scan code) is the bound one. */
    public boolean m_90832_(int key, int scanCode) {
        return key == this.key;
    }
}
