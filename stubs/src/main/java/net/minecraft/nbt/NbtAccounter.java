// Stand-in for Minecraft 1.21.1's host API (not the game's code): a read quota, unlimited here.
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
