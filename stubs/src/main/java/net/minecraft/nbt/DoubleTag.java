// Stand-in for Minecraft 1.21.1's host API (not the game's code): makes double tags.
package net.minecraft.nbt;

public final class DoubleTag {
    private DoubleTag() {}

    public static Tag valueOf(double value) {
        return new NumericTag(Tag.TAG_DOUBLE, value);
    }
}
