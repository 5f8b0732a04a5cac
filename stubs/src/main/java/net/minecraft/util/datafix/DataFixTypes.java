// Stand-in for Minecraft 1.21.1's host API (not the game's code): kinds of saved data to upgrade;
// the stand-in never upgrades data.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
