/*
 * Stand-in for the legacy net.minecraft.nbt.NBTTagString (not the real class): one string value,
 * always written double-quoted in SNBT.
 */
package net.minecraft.nbt;

public class NBTTagString extends NBTBase {
    private final String data;

    public NBTTagString(String data) {
        if (data == null) throw new IllegalArgumentException("Empty string not allowed");
        this.data = data;
    }

    public String get() {
        return data;
    }

    @Override
    public byte getId() {
        return 8;
    }

    @Override
    public NBTBase copy() {
        return new NBTTagString(data);
    }

    @Override
    public String toString() {
        return quote(data);
    }
}
