// Stand-in for Minecraft 1.21.1's host API (not the game's code): the local difficulty of a place.
package net.minecraft.world;

public record DifficultyInstance(float effectiveDifficulty) {
}
