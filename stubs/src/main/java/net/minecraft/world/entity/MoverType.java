// Stand-in for Minecraft 1.21.1's host API (not the game's code): what moved an entity.
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
