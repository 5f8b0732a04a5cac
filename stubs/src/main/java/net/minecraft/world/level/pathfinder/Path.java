// Stand-in for Minecraft 1.21.1's host API (not the game's code): the cells a mob walks through.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    public boolean isDone() { return nextNodeIndex >= nodes.size(); }

    public void advance() { nextNodeIndex++; }

    public Node getNextNode() { return nodes.get(nextNodeIndex); }

    public BlockPos getNextNodePos() { return nodes.get(Math.min(nextNodeIndex, nodes.size() - 1)).asBlockPos(); }

    public int getNodeCount() { return nodes.size(); }

    public BlockPos getTarget() { return target; }

    /** Whether the path ends at its target rather than as close as the search got. */
    public boolean canReach() { return reached; }
}
