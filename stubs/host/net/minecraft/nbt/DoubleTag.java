/* Stand-in for Minecraft's DoubleTag (not the real one): one immutable double; SNBT `1d`. */
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {

    @Override
    public DoubleTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
