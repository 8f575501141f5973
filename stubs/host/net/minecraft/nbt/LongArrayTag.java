/* Stand-in for Minecraft's LongArrayTag (not the real one): a long array; SNBT [L;1L,2L]. */
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * This stub has no element access; Minecraft's LongArrayTag is also a list of LongTags.
 */
public final class LongArrayTag implements Tag {
    final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    @Override
    public LongArrayTag m_6426_() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LongArrayTag tag && Arrays.equals(data, tag.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            out.append(i == 0 ? "" : ",").append(data[i]).append('L');
        }
        return out.append(']').toString();
    }
}
