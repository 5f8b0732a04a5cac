// Stand-in for Minecraft 1.21.1's host API (not the game's code): walking moves plus swimming
// straight up and down through water.
package net.minecraft.world.level.pathfinder;

public class AmphibiousNodeEvaluator extends WalkNodeEvaluator {
    private static final int[][] OFFSETS = build();

    private static int[][] build() {
        int[][] walk = new WalkNodeEvaluator().neighbourOffsets();
        int[][] out = java.util.Arrays.copyOf(walk, walk.length + 2);
        out[walk.length] = new int[] {0, 1, 0};
        out[walk.length + 1] = new int[] {0, -1, 0};
        return out;
    }

    public AmphibiousNodeEvaluator() {
        setCanFloat(true);
    }

    @Override
    public int[][] neighbourOffsets() {
        return OFFSETS;
    }
}
