/*
 * Stand-in for the legacy net.minecraft.nbt.NBTBase (not the real class): the root of the tag
 * types. toString writes SNBT, which JsonToNBT parses back; two tags are equal when their SNBT is.
 */
package net.minecraft.nbt;

public abstract class NBTBase {

    /**
     * The tag type number: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte array,
     * 8 string, 9 list, 10 compound, 11 int array.
     */
    public abstract byte getId();

    /** A deep copy. */
    public abstract NBTBase copy();

    @Override
    public boolean equals(Object other) {
        return other instanceof NBTBase tag && tag.getId() == getId() && tag.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /** Quotes a string value, escaping backslashes and double quotes. */
    static String quote(String value) {
        StringBuilder out = new StringBuilder(value.length() + 2).append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') out.append('\\');
            out.append(c);
        }
        return out.append('"').toString();
    }
}
