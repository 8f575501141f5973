/* Stand-in for Minecraft's LongTag (not the real one): one immutable long; SNBT `1L`. */
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {

    @Override
    public LongTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
