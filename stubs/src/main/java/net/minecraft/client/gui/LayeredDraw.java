// Stand-in for Minecraft 1.21.1's client API (not the game's code): the HUD is drawn in layers, one
// over the other.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
