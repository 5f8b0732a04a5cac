// Stand-in for Minecraft 1.21.1's host API (not the game's code): how a synced value is copied.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) {
        return value;
    }
}
