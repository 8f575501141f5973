/* Stand-in for Minecraft's ShortTag (not the real one): one immutable short; SNBT `1s`. */
package net.minecraft.nbt;

public record ShortTag(short value) implements Tag {

    @Override
    public ShortTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
