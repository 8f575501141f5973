/* Stand-in for Minecraft's Holder (not the real one): a reference to one registered value. */
package net.minecraft.core;

public interface Holder<T> {

    T m_203334_();
}
