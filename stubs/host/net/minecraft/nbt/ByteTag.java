/* Stand-in for Minecraft's ByteTag (not the real one): one immutable byte; SNBT `1b`. */
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {

    @Override
    public ByteTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
