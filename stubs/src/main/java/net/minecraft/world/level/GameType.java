// Stand-in for Minecraft 1.21.1's host API (not the game's code): game modes.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public static GameType byName(String name, GameType fallback) {
        for (GameType type : values()) if (type.name().equalsIgnoreCase(name)) return type;
        return fallback;
    }
}
