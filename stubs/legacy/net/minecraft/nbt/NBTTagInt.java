/*
 * Stand-in for the legacy net.minecraft.nbt.NBTTagInt (not the real class): one int value,
 * written in SNBT without a suffix.
 */
package net.minecraft.nbt;

public class NBTTagInt extends NBTBase {
    private final int data;

    public NBTTagInt(int data) {
        this.data = data;
    }

    public int get() {
        return data;
    }

    @Override
    public byte getId() {
        return 3;
    }

    @Override
    public NBTBase copy() {
        return new NBTTagInt(data);
    }

    @Override
    public String toString() {
        return data + "";
    }
}
