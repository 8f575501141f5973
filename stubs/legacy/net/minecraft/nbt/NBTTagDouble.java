/*
 * Stand-in for the legacy net.minecraft.nbt.NBTTagDouble (not the real class): one double value,
 * written in SNBT with the suffix "d".
 */
package net.minecraft.nbt;

public class NBTTagDouble extends NBTBase {
    private final double data;

    public NBTTagDouble(double data) {
        this.data = data;
    }

    public double get() {
        return data;
    }

    @Override
    public byte getId() {
        return 6;
    }

    @Override
    public NBTBase copy() {
        return new NBTTagDouble(data);
    }

    @Override
    public String toString() {
        return data + "d";
    }
}
