// Stand-in for Minecraft 1.21.1's host API (not the game's code): tells a path search which cells a
// mob can stand in and what they cost.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

public abstract class NodeEvaluator {
    protected boolean canPassDoors = true;
    protected boolean canOpenDoors;
    protected boolean canFloat;

    public void setCanPassDoors(boolean can) { canPassDoors = can; }

    public void setCanOpenDoors(boolean can) { canOpenDoors = can; }

    public void setCanFloat(boolean can) { canFloat = can; }

    public boolean canFloat() { return canFloat; }

    /** What one block is to the mob. */
    public PathType getPathType(Level level, Mob mob, int x, int y, int z) {
        BlockState state = level.getBlockState(new BlockPos(x, y, z));
        if (state.getBlock() instanceof DoorBlock) {
            return canOpenDoors || canPassDoors ? PathType.DOOR_WOOD_CLOSED : PathType.BLOCKED;
        }
        if (state.getFluid().is(FluidTags.WATER)) return PathType.WATER;
        if (!state.getCollisionShape(level, new BlockPos(x, y, z)).isEmpty()) return PathType.BLOCKED;
        return PathType.OPEN;
    }

    /** The cost of standing with the feet in this cell, or a negative number if the mob cannot. */
    public float costAt(Level level, Mob mob, int x, int y, int z) {
        int height = Math.max(1, Mth.ceil(mob.getBbHeight()));
        float cost = 0.0F;
        boolean inWater = false;
        for (int dy = 0; dy < height; dy++) {
            PathType type = getPathType(level, mob, x, y + dy, z);
            float malus = mob.getPathfindingMalus(type);
            if (malus < 0.0F) return -1.0F;
            if (type == PathType.WATER) inWater = true;
            cost = Math.max(cost, malus);
        }
        if (!inWater && !standable(level, mob, x, y - 1, z)) return -1.0F;
        return cost;
    }

    /** Whether the mob can rest on this block: solid ground, or water it floats or swims on. */
    protected boolean standable(Level level, Mob mob, int x, int y, int z) {
        PathType below = getPathType(level, mob, x, y, z);
        return below == PathType.BLOCKED || below == PathType.DOOR_WOOD_CLOSED || below == PathType.WATER && canFloat;
    }

    /** The cells reachable in one step from a cell. */
    public abstract int[][] neighbourOffsets();
}
