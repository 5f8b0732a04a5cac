// Stand-in for Minecraft 1.21.1's host API (not the game's code): a block's shape, a full cube or
// nothing here.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(false);
    public static final VoxelShape BLOCK = new VoxelShape(true);

    private final boolean full;

    private VoxelShape(boolean full) {
        this.full = full;
    }

    public boolean isEmpty() {
        return !full;
    }

    public AABB bounds(BlockPos pos) {
        return new AABB(pos);
    }
}
