/* Stand-in for Minecraft's IntTag (not the real one): one immutable int; SNBT `1`. */
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {

    @Override
    public IntTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
