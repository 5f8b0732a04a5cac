// Stand-in for Minecraft 1.21.1's host API (not the game's code): the fluid tag the mod tests.
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = TagKey.create("water");

    private FluidTags() {}
}
