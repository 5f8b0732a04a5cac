// Stand-in for Minecraft 1.21.1's host API (not the game's code): a fluid kind; only water exists here.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public final class Fluid {
    public static final Fluid EMPTY = new Fluid(null);
    public static final Fluid WATER = new Fluid(FluidTags.WATER);

    private final TagKey<Fluid> tag;

    private Fluid(TagKey<Fluid> tag) {
        this.tag = tag;
    }

    public boolean is(TagKey<Fluid> key) {
        return key.equals(tag);
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
