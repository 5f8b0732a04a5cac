// Stand-in for Minecraft 1.21.1's client API (not the game's code): the packed overlay coordinate
// (hurt flash, white flash) given to entity vertices.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** No flash: u 0, v 10 packed as v << 16 | u. */
    public static final int NO_OVERLAY = 10 << 16;
}
