// Stand-in for Minecraft 1.21.1's host API (not the game's code): access to the registries while
// saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        Provider EMPTY = new Provider() {};
    }
}
