package com.lornetec.client.hud;

import net.minecraft.class_332;

/**
 * A lightweight HUD widget: a single {@link #render} drawn over the in-game screen.
 */
public interface GuiOverlay {

    /** Render over the game HUD. */
    void render(Object hunt, class_332 g, float partialTicks, int sw, int sh);
}
