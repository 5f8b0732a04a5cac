// Stand-in for Minecraft 1.21.1's host API (not the game's code): one state per block here (doors
// have no open or half property).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) { return block.hasTag(tag); }

    public boolean isAir() { return block.getId().getPath().equals("air"); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.collides() ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    /** What sight rays stop at: glass and bars let sight through. */
    public VoxelShape getVisualShape(BlockGetter level, BlockPos pos) {
        return block.collides() && !block.seeThrough() ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public boolean blocksMotion() { return block.collides(); }

    public boolean canOcclude() { return block.collides() && !block.seeThrough(); }

    public Fluid getFluid() { return block.fluid(); }

    public int getLightEmission() { return block.lightEmission(); }

    @Override
    public String toString() {
        return block.getId().toString();
    }
}
