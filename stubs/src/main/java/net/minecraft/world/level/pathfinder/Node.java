// Stand-in for Minecraft 1.21.1's host API (not the game's code): one cell of a path.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Node {
    public final int x;
    public final int y;
    public final int z;
    public PathType type = PathType.WALKABLE;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos asBlockPos() {
        return new BlockPos(x, y, z);
    }

    @Override
    public String toString() {
        return "Node{" + x + ", " + y + ", " + z + "}";
    }
}
