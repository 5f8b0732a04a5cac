// Stand-in for Minecraft 1.21.1's host API (not the game's code): how rare an item looks.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
