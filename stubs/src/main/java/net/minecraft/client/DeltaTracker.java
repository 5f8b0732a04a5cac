// Stand-in for Minecraft 1.21.1's client API (not the game's code): how far the frame is between
// two ticks.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    /** 0..1 from the last tick towards the next. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
