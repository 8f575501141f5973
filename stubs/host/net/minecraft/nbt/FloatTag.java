/* Stand-in for Minecraft's FloatTag (not the real one): one immutable float; SNBT `1f`. */
package net.minecraft.nbt;

public record FloatTag(float value) implements Tag {

    @Override
    public FloatTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
