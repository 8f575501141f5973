/*
 * Stand-in for the legacy net.minecraft.nbt.NBTTagLong (not the real class): one long value,
 * written in SNBT with the suffix "L".
 */
package net.minecraft.nbt;

public class NBTTagLong extends NBTBase {
    private final long data;

    public NBTTagLong(long data) {
        this.data = data;
    }

    public long get() {
        return data;
    }

    @Override
    public byte getId() {
        return 4;
    }

    @Override
    public NBTBase copy() {
        return new NBTTagLong(data);
    }

    @Override
    public String toString() {
        return data + "L";
    }
}
