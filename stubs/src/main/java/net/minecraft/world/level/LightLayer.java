// Stand-in for Minecraft 1.21.1's host API (not the game's code): the two light channels.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
