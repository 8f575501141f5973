/*
 * Stand-in for the legacy net.minecraft.nbt.NBTTagShort (not the real class): one short value,
 * written in SNBT with the suffix "s".
 */
package net.minecraft.nbt;

public class NBTTagShort extends NBTBase {
    private final short data;

    public NBTTagShort(short data) {
        this.data = data;
    }

    public short get() {
        return data;
    }

    @Override
    public byte getId() {
        return 2;
    }

    @Override
    public NBTBase copy() {
        return new NBTTagShort(data);
    }

    @Override
    public String toString() {
        return data + "s";
    }
}
