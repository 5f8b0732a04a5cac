// Stand-in for Minecraft 1.21.1's host API (not the game's code): byte and long array tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * One class stands in for the game's two separate byte and long array tags. Exactly one of the two
 * fields is non-null, and the constructor that was called picks which.
 */
public final class ArrayTag implements Tag {
    private final byte[] bytes;
    private final long[] longs;

    ArrayTag(byte[] bytes) {
        this.bytes = bytes;
        this.longs = null;
    }

    ArrayTag(long[] longs) {
        this.bytes = null;
        this.longs = longs;
    }

    public byte[] getAsByteArray() {
        return bytes != null ? bytes : new byte[0];
    }

    @Override
    public byte getId() {
        return bytes != null ? TAG_BYTE_ARRAY : TAG_LONG_ARRAY;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        if (bytes != null) {
            out.writeInt(bytes.length);
            out.write(bytes);
        } else {
            out.writeInt(longs.length);
            for (long v : longs) out.writeLong(v);
        }
    }

    @Override
    public Tag copy() {
        return bytes != null ? new ArrayTag(bytes.clone()) : new ArrayTag(longs.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag t && Arrays.equals(t.bytes, bytes) && Arrays.equals(t.longs, longs);
    }

    @Override
    public int hashCode() {
        return bytes != null ? Arrays.hashCode(bytes) : Arrays.hashCode(longs);
    }

    @Override
    public String toString() {
        return bytes != null ? Arrays.toString(bytes) : Arrays.toString(longs);
    }
}
