/*
 * Stand-in for Minecraft's NbtIo (not the real one): reads binary NBT (a named compound as the
 * root, big-endian, strings in modified UTF-8) within an NbtAccounter's budget and at most 512
 * levels deep. Decompression is the caller's (e.g. a GZIPInputStream under the DataInput).
 */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.IOException;

public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {}

    /** Throws IOException when the root is not a compound or the data is malformed. */
    public static CompoundTag m_128934_(DataInput input, NbtAccounter accounter) throws IOException {
        byte type = input.readByte();
        if (type != TagTypes.COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        input.readUTF();
        return (CompoundTag) read(input, type, 0, accounter);
    }

    private static Tag read(DataInput input, byte type, int depth, NbtAccounter accounter) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new RuntimeException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        }
        switch (type) {
            case TagTypes.BYTE:
                accounter.account(9);
                return new ByteTag(input.readByte());
            case TagTypes.SHORT:
                accounter.account(10);
                return new ShortTag(input.readShort());
            case TagTypes.INT:
                accounter.account(12);
                return new IntTag(input.readInt());
            case TagTypes.LONG:
                accounter.account(16);
                return new LongTag(input.readLong());
            case TagTypes.FLOAT:
                accounter.account(12);
                return new FloatTag(input.readFloat());
            case TagTypes.DOUBLE:
                accounter.account(16);
                return new DoubleTag(input.readDouble());
            case TagTypes.BYTE_ARRAY: {
                accounter.account(24);
                int length = length(input);
                accounter.account(length);
                byte[] data = new byte[length];
                input.readFully(data);
                return new ByteArrayTag(data);
            }
            case TagTypes.STRING: {
                accounter.account(36);
                String value = input.readUTF();
                accounter.account(2L * value.length());
                return new StringTag(value);
            }
            case TagTypes.LIST: {
                accounter.account(37);
                byte elementType = input.readByte();
                int length = length(input);
                if (elementType == TagTypes.END && length > 0) {
                    throw new IOException("Missing type on ListTag");
                }
                accounter.account(4L * length);
                ListTag list = new ListTag();
                for (int i = 0; i < length; i++) {
                    list.add(read(input, elementType, depth + 1, accounter));
                }
                return list;
            }
            case TagTypes.COMPOUND: {
                accounter.account(48);
                CompoundTag compound = new CompoundTag();
                for (byte entry = input.readByte(); entry != TagTypes.END; entry = input.readByte()) {
                    String key = input.readUTF();
                    accounter.account(28 + 2L * key.length() + 36);
                    compound.put(key, read(input, entry, depth + 1, accounter));
                }
                return compound;
            }
            case TagTypes.INT_ARRAY: {
                accounter.account(24);
                int length = length(input);
                accounter.account(4L * length);
                int[] data = new int[length];
                for (int i = 0; i < length; i++) {
                    data[i] = input.readInt();
                }
                return new IntArrayTag(data);
            }
            case TagTypes.LONG_ARRAY: {
                accounter.account(24);
                int length = length(input);
                accounter.account(8L * length);
                long[] data = new long[length];
                for (int i = 0; i < length; i++) {
                    data[i] = input.readLong();
                }
                return new LongArrayTag(data);
            }
            default:
                throw new IOException("Unknown NBT tag type " + type);
        }
    }

    /**
     * A negative length throws IOException in this stub. The game's reader does not check the
     * sign: its arrays fail when allocated with a negative size, and a list with a negative length
     * reads as empty.
     */
    private static int length(DataInput input) throws IOException {
        int length = input.readInt();
        if (length < 0) {
            throw new IOException("Negative NBT length " + length);
        }
        return length;
    }
}
