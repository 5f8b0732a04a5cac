// Stand-in for Minecraft 1.21.1's host API (not the game's code): NBT tags, as the mod calls them.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;

    byte getId();

    void write(DataOutput out) throws IOException;

    Tag copy();

    default String getAsString() {
        return toString();
    }

    /** Reads the payload of a tag of the given type. */
    static Tag read(byte id, DataInput in) throws IOException {
        // Type 0 has no case here and throws, where the game reads an end tag. An empty list,
        // written with type 0 and size 0, still reads back because no element is read.
        switch (id) {
            case TAG_BYTE: return new NumericTag(id, in.readByte());
            case TAG_SHORT: return new NumericTag(id, in.readShort());
            case TAG_INT: return new NumericTag(id, in.readInt());
            case TAG_LONG: return new NumericTag(id, in.readLong());
            case TAG_FLOAT: return new NumericTag(id, in.readFloat());
            case TAG_DOUBLE: return new NumericTag(id, in.readDouble());
            case TAG_BYTE_ARRAY: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new ArrayTag(bytes);
            }
            case TAG_STRING: return StringTag.valueOf(in.readUTF());
            case TAG_LIST: return ListTag.read(in);
            case TAG_COMPOUND: return CompoundTag.read(in);
            case TAG_INT_ARRAY: {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) ints[i] = in.readInt();
                return new IntArrayTag(ints);
            }
            case TAG_LONG_ARRAY: {
                long[] longs = new long[in.readInt()];
                for (int i = 0; i < longs.length; i++) longs[i] = in.readLong();
                return new ArrayTag(longs);
            }
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}
