// Stand-in for Minecraft 1.21.1's host API (not the game's code): which hand.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
