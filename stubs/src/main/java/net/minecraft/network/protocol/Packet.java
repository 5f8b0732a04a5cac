// Stand-in for Minecraft 1.21.1's host API (not the game's code): a message to the other side.
package net.minecraft.network.protocol;

public interface Packet<T> {
    void handle(T listener);
}
