/*
 * Stand-in for the legacy net.minecraft.nbt.NBTTagFloat (not the real class): one float value,
 * written in SNBT with the suffix "f".
 */
package net.minecraft.nbt;

public class NBTTagFloat extends NBTBase {
    private final float data;

    public NBTTagFloat(float data) {
        this.data = data;
    }

    public float get() {
        return data;
    }

    @Override
    public byte getId() {
        return 5;
    }

    @Override
    public NBTBase copy() {
        return new NBTTagFloat(data);
    }

    @Override
    public String toString() {
        return data + "f";
    }
}
