/*
 * Stand-in for Minecraft's NBT Tag (not the real one). Every tag's toString is its SNBT, which
 * TagParser reads back to an equal tag; equality is by type and value.
 */
package net.minecraft.nbt;

public interface Tag {

    /** A deep copy; immutable tags return themselves. */
    Tag m_6426_();
}
