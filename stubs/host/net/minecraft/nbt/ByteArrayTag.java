/* Stand-in for Minecraft's ByteArrayTag (not the real one): a byte array; SNBT [B;1B,2B]. */
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * This stub has no element access; Minecraft's ByteArrayTag is also a list of ByteTags.
 */
public final class ByteArrayTag implements Tag {
    final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    @Override
    public ByteArrayTag m_6426_() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteArrayTag tag && Arrays.equals(data, tag.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) {
            out.append(i == 0 ? "" : ",").append(data[i]).append('B');
        }
        return out.append(']').toString();
    }
}
