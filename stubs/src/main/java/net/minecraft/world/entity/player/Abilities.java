// Stand-in for Minecraft 1.21.1's host API (not the game's code): what the game mode lets a player do.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean instabuild;
    public boolean mayBuild = true;
}
