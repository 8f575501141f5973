/* Part of the NBT stand-in (not the real Minecraft): the numeric NBT type ids and their names. */
package net.minecraft.nbt;

final class TagTypes {
    static final byte END = 0;
    static final byte BYTE = 1;
    static final byte SHORT = 2;
    static final byte INT = 3;
    static final byte LONG = 4;
    static final byte FLOAT = 5;
    static final byte DOUBLE = 6;
    static final byte BYTE_ARRAY = 7;
    static final byte STRING = 8;
    static final byte LIST = 9;
    static final byte COMPOUND = 10;
    static final byte INT_ARRAY = 11;
    static final byte LONG_ARRAY = 12;
    /** Asked for in contains, it matches every numeric type. */
    static final int ANY_NUMERIC = 99;

    private static final String[] NAMES = {"TAG_End", "TAG_Byte", "TAG_Short", "TAG_Int", "TAG_Long",
        "TAG_Float", "TAG_Double", "TAG_Byte_Array", "TAG_String", "TAG_List", "TAG_Compound",
        "TAG_Int_Array", "TAG_Long_Array"};

    private TagTypes() {}

    /**
     * In Minecraft each tag reports its own id through getId; here the id comes from the tag's
     * class, so any other Tag class throws.
     */
    static byte id(Tag tag) {
        if (tag instanceof ByteTag) return BYTE;
        if (tag instanceof ShortTag) return SHORT;
        if (tag instanceof IntTag) return INT;
        if (tag instanceof LongTag) return LONG;
        if (tag instanceof FloatTag) return FLOAT;
        if (tag instanceof DoubleTag) return DOUBLE;
        if (tag instanceof ByteArrayTag) return BYTE_ARRAY;
        if (tag instanceof StringTag) return STRING;
        if (tag instanceof ListTag) return LIST;
        if (tag instanceof CompoundTag) return COMPOUND;
        if (tag instanceof IntArrayTag) return INT_ARRAY;
        if (tag instanceof LongArrayTag) return LONG_ARRAY;
        throw new IllegalArgumentException("Not an NBT tag: " + tag);
    }

    static boolean matches(Tag tag, int type) {
        byte id = id(tag);
        return id == type || type == ANY_NUMERIC && id >= BYTE && id <= DOUBLE;
    }

    static String name(int id) {
        return id >= 0 && id < NAMES.length ? NAMES[id] : "UNKNOWN_" + id;
    }
}
