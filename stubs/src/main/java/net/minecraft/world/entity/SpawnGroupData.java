// Stand-in for Minecraft 1.21.1's host API (not the game's code): data shared by a spawned group.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
