// Stand-in for Minecraft 1.21.1's host API (not the game's code): walking moves, one block up or
// down to three blocks down per step.
package net.minecraft.world.level.pathfinder;

public class WalkNodeEvaluator extends NodeEvaluator {
    private static final int[][] OFFSETS = build();

    private static int[][] build() {
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        int[] dys = {0, 1, -1, -2, -3};
        int[][] out = new int[dirs.length * dys.length][];
        int i = 0;
        for (int[] d : dirs) for (int dy : dys) out[i++] = new int[] {d[0], dy, d[1]};
        return out;
    }

    @Override
    public int[][] neighbourOffsets() {
        return OFFSETS;
    }
}
