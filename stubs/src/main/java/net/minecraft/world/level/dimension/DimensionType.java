// Stand-in for Minecraft 1.21.1's host API (not the game's code): a dimension's properties.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean natural) {
    public static final DimensionType OVERWORLD = new DimensionType(true);
}
