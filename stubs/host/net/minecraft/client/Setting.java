/*
 * Stand-in for one of the client's settings in Minecraft's Options (not the real one; this project
 * never names its type): a value that can be set. The stand-in keeps it and nothing reads it.
 */
package net.minecraft.client;

public final class Setting<T> {
    private T value;

    /** Stand-in only (made by Options): a setting with that value. */
    Setting(T value) {
        this.value = value;
    }

    /** Sets the value. */
    public void m_231514_(T value) {
        this.value = value;
    }
}
