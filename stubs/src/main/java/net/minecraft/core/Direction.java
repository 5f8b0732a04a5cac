// Stand-in for Minecraft 1.21.1's host API (not the game's code): the six block faces.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int x, int y, int z) {
        this.stepX = x;
        this.stepY = y;
        this.stepZ = z;
    }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }

    /** The face whose step is closest to the given vector. */
    public static Direction getNearest(double x, double y, double z) {
        // For a zero vector this stub returns DOWN, the first face, while Minecraft returns NORTH
        // because it needs a strictly positive dot product.
        Direction best = NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL, VERTICAL;

        public List<Direction> faces() {
            return this == HORIZONTAL ? List.of(NORTH, EAST, SOUTH, WEST) : List.of(UP, DOWN);
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces().iterator();
        }
    }
}
