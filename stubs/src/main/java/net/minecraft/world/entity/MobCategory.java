// Stand-in for Minecraft 1.21.1's host API (not the game's code): spawn categories.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, MISC
}
