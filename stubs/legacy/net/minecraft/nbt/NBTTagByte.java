/*
 * Stand-in for the legacy net.minecraft.nbt.NBTTagByte (not the real class): one byte value,
 * written in SNBT with the suffix "b".
 */
package net.minecraft.nbt;

public class NBTTagByte extends NBTBase {
    private final byte data;

    public NBTTagByte(byte data) {
        this.data = data;
    }

    public byte get() {
        return data;
    }

    @Override
    public byte getId() {
        return 1;
    }

    @Override
    public NBTBase copy() {
        return new NBTTagByte(data);
    }

    @Override
    public String toString() {
        return data + "b";
    }
}
