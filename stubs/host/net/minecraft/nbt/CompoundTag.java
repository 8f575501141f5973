/*
 * Stand-in for Minecraft's CompoundTag (not the real one): named tags in insertion order. The
 * typed getters return the live value, or an empty one ("", no bytes, a new list or compound)
 * when the key is missing or holds another type. SNBT {key:value,"other key":value}.
 */
package net.minecraft.nbt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Nullable
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /** Whether key holds a tag of that type id (99: any number). */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && TagTypes.matches(tag, type);
    }

    /** The keys, as an unmodifiable live view. */
    public Set<String> m_128431_() {
        return Collections.unmodifiableSet(tags.keySet());
    }

    /** The list at key if its elements have that type id (or it is empty). */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType() == type)) {
            return list;
        }
        return new ListTag();
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag string ? string.value() : "";
    }

    public byte[] m_128463_(String key) {
        return tags.get(key) instanceof ByteArrayTag bytes ? bytes.data : new byte[0];
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    /** Removes the tag at key, if any. */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    /** Used by the readers of this package. */
    void put(String key, Tag tag) {
        tags.put(Objects.requireNonNull(key), Objects.requireNonNull(tag));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag compound && tags.equals(compound.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        tags.forEach((key, tag) -> out.append(out.length() == 1 ? "" : ",")
                .append(SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quote(key)).append(':').append(tag));
        return out.append('}').toString();
    }
}
