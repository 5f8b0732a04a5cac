// Stand-in for Minecraft 1.21.1's host API (not the game's code): the slot of a synced value.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
