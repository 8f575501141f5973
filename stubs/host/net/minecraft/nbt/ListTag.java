/*
 * Stand-in for Minecraft's ListTag (not the real one): a list of tags of one type, fixed by the
 * first element; adding another type throws UnsupportedOperationException. SNBT [a,b].
 */
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> tags = new ArrayList<>();
    private byte type = TagTypes.END;

    @Override
    public Tag get(int index) {
        return tags.get(index);
    }

    @Override
    public int size() {
        return tags.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        check(tag);
        return tags.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag);
        tags.add(index, tag);
        type = TagTypes.id(tag);
    }

    @Override
    public Tag remove(int index) {
        return tags.remove(index);
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        tags.forEach(tag -> copy.add(tag.m_6426_()));
        copy.type = type;
        return copy;
    }

    /** The element type id; END while nothing was ever added. */
    byte elementType() {
        return type;
    }

    private void check(Tag tag) {
        Objects.requireNonNull(tag);
        byte id = TagTypes.id(tag);
        if (!tags.isEmpty() && id != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + TagTypes.name(id)
                    + " to list of " + TagTypes.name(type));
        }
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < tags.size(); i++) {
            out.append(i == 0 ? "" : ",").append(tags.get(i));
        }
        return out.append(']').toString();
    }
}
