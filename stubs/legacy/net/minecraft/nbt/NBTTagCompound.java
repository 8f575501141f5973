/*
 * Stand-in for the legacy net.minecraft.nbt.NBTTagCompound (not the real class): named tags in
 * insertion order. func_74762_e (getInteger) and func_74764_b (hasKey) are the SRG names callers
 * bind to; the rest are plain helpers for the other stand-ins.
 */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {
    private final Map<String, NBTBase> tagMap = new LinkedHashMap<>();

    public void setTag(String key, NBTBase value) {
        tagMap.put(key, value);
    }

    public NBTBase getTag(String key) {
        return tagMap.get(key);
    }

    public boolean hasKey(String key) {
        return tagMap.containsKey(key);
    }

    public boolean func_74764_b(String key) {
        return hasKey(key);
    }

    public void setInteger(String key, int value) {
        tagMap.put(key, new NBTTagInt(value));
    }

    /** Any numeric tag reads as an int; a missing or non-numeric one gives 0. */
    public int getInteger(String key) {
        return number(key).intValue();
    }

    public int func_74762_e(String key) {
        return getInteger(key);
    }

    public void setByte(String key, byte value) {
        tagMap.put(key, new NBTTagByte(value));
    }

    public byte getByte(String key) {
        return number(key).byteValue();
    }

    public void setBoolean(String key, boolean value) {
        setByte(key, (byte) (value ? 1 : 0));
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public void setString(String key, String value) {
        tagMap.put(key, new NBTTagString(value));
    }

    /** A missing or non-string tag gives "". */
    public String getString(String key) {
        return tagMap.get(key) instanceof NBTTagString s ? s.get() : "";
    }

    public NBTTagList getTagList(String key) {
        return tagMap.get(key) instanceof NBTTagList l ? l : new NBTTagList();
    }

    private Number number(String key) {
        NBTBase tag = tagMap.get(key);
        if (tag instanceof NBTTagByte t) return t.get();
        if (tag instanceof NBTTagShort t) return t.get();
        if (tag instanceof NBTTagInt t) return t.get();
        if (tag instanceof NBTTagLong t) return t.get();
        if (tag instanceof NBTTagFloat t) return t.get();
        if (tag instanceof NBTTagDouble t) return t.get();
        return 0;
    }

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public NBTBase copy() {
        NBTTagCompound copy = new NBTTagCompound();
        tagMap.forEach((key, value) -> copy.tagMap.put(key, value.copy()));
        return copy;
    }

    /** Keys are quoted only when they hold characters outside [A-Za-z0-9._+-] (or are empty). */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, NBTBase> entry : tagMap.entrySet()) {
            if (out.length() > 1) out.append(',');
            String key = entry.getKey();
            out.append(key.matches("[A-Za-z0-9._+-]+") ? key : quote(key)).append(':').append(entry.getValue());
        }
        return out.append('}').toString();
    }
}
