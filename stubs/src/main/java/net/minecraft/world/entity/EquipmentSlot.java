// Stand-in for Minecraft 1.21.1's host API (not the game's code): where an item is held or worn.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
