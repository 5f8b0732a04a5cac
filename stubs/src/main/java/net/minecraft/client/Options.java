// Stand-in for Minecraft 1.21.1's client API (not the game's code): the client's settings the mod
// reads, the field of view and the registered key bindings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    /** F1: the HUD is hidden. */
    public boolean hideGui;
    /** Degrees, before any mod changes it for a frame. */
    public int fov = 70;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
