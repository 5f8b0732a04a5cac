// Stand-in for Minecraft 1.21.1's client API (not the game's code): a named key binding (a GLFW key
// code) in a category of the controls list. Presses are counted until the mod consumes them.
// The client presses keys by code through click/set.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int keyCode;
    private final String category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
        ALL.add(this);
    }

    /** A press and release of the key: one click for every mapping bound to it. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : ALL) {
            if (mapping.keyCode == keyCode) mapping.clickCount++;
        }
    }

    /** Holds the key down or lets it go. */
    public static void set(int keyCode, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.keyCode == keyCode) mapping.isDown = down;
        }
    }

    public boolean isDown() { return isDown; }

    /** True once for every click not yet consumed. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    @Override
    public String toString() {
        return name + " (" + category + ", key " + keyCode + ")";
    }
}
