/*
 * Stand-in for the legacy net.minecraft.nbt.NBTTagList (not the real class): an ordered list of
 * tags of one type, written in SNBT as [a,b].
 */
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    private final List<NBTBase> tags = new ArrayList<>();

    /** Appends a tag; a tag of another type than the first one is refused. */
    public void appendTag(NBTBase tag) {
        if (!tags.isEmpty() && tags.get(0).getId() != tag.getId()) {
            throw new IllegalArgumentException("Mixed tag types in a list");
        }
        tags.add(tag);
    }

    public NBTBase get(int index) {
        return tags.get(index);
    }

    public NBTTagCompound getCompoundTagAt(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof NBTTagCompound c ? c : new NBTTagCompound();
    }

    public int tagCount() {
        return tags.size();
    }

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public NBTBase copy() {
        NBTTagList copy = new NBTTagList();
        for (NBTBase tag : tags) copy.tags.add(tag.copy());
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < tags.size(); i++) out.append(i == 0 ? "" : ",").append(tags.get(i));
        return out.append(']').toString();
    }
}
