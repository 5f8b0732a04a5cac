// Stand-in for Minecraft 1.21.1's host API (not the game's code): a block kind with the few
// properties the stand-in world needs (collision, sight, fluid, light, tags).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class Block {
    /** Send the change to clients. */
    public static final int UPDATE_CLIENTS = 2;

    private final ResourceLocation id;
    private final boolean collides;
    private final boolean seeThrough;
    private final Fluid fluid;
    private final int lightEmission;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState;

    public Block(String id, boolean collides, boolean seeThrough, Fluid fluid, int lightEmission, Set<TagKey<Block>> tags) {
        this.id = ResourceLocation.withDefaultNamespace(id);
        this.collides = collides;
        this.seeThrough = seeThrough;
        this.fluid = fluid;
        this.lightEmission = lightEmission;
        this.tags = tags;
        this.defaultState = new BlockState(this);
    }

    public ResourceLocation getId() { return id; }

    public BlockState defaultBlockState() { return defaultState; }

    public boolean collides() { return collides; }

    /** True for blocks that sight passes through although they collide (glass, bars). */
    public boolean seeThrough() { return seeThrough; }

    public Fluid fluid() { return fluid; }

    public int lightEmission() { return lightEmission; }

    public boolean hasTag(TagKey<Block> tag) { return tags.contains(tag); }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
