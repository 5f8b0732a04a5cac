// Stand-in for the game's world generation and block storage (not the game's code): an endless
// flat grassland at y 63 with oak trees on a grid, a small plank hut (glass windows, a wooden
// door) west of spawn and a pond east of it. Changed blocks are kept over the generated ones.
package net.minecraft.world.level.levelgen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class StandInTerrain {
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    /** The grass layer; players stand at SURFACE + 1. */
    public static final int SURFACE = 63;
    /** Highest generated block (tree tops). */
    private static final int GENERATED_TOP = SURFACE + 9;
    private static final int CELL = 8;

    // The hut: a 5x5 plank box, its door in the middle of the south wall.
    public static final int HUT_X0 = -12;
    public static final int HUT_Z0 = 8;
    public static final BlockPos POND_CENTRE = new BlockPos(12, SURFACE, -10);
    private static final int POND_RADIUS = 4;

    private final long seed;
    private final Map<BlockPos, BlockState> changes = new HashMap<>();
    /** The changed blocks that give light, so light queries need not walk every change. */
    private final Set<BlockPos> emitters = new HashSet<>();
    private int topY = GENERATED_TOP;

    public StandInTerrain(long seed) {
        this.seed = seed;
    }

    public long seed() {
        return seed;
    }

    public BlockState get(int x, int y, int z) {
        if (!changes.isEmpty()) {
            BlockState changed = changes.get(new BlockPos(x, y, z));
            if (changed != null) return changed;
        }
        return generate(x, y, z).defaultBlockState();
    }

    public void set(BlockPos pos, BlockState state) {
        changes.put(pos.immutable(), state);
        if (state.getLightEmission() > 0) emitters.add(pos.immutable());
        else emitters.remove(pos);
        topY = Math.max(topY, pos.getY());
    }

    /** The blocks changed since generation, for saving. */
    public Map<BlockPos, BlockState> changes() {
        return changes;
    }

    public Set<BlockPos> emitters() {
        return emitters;
    }

    /** No block above this is ever solid. */
    public int topY() {
        return topY;
    }

    private net.minecraft.world.level.block.Block generate(int x, int y, int z) {
        if (y < MIN_Y || y >= MAX_Y) return Blocks.AIR;
        if (y == MIN_Y) return Blocks.STONE;

        int hx = x - HUT_X0, hz = z - HUT_Z0;
        if (hx >= 0 && hx < 5 && hz >= 0 && hz < 5 && y >= SURFACE && y <= SURFACE + 4) {
            if (y == SURFACE || y == SURFACE + 4) return Blocks.OAK_PLANKS;
            boolean wall = hx == 0 || hx == 4 || hz == 0 || hz == 4;
            if (!wall) return Blocks.AIR;
            if (hx == 2 && hz == 4 && y <= SURFACE + 2) return Blocks.OAK_DOOR;
            if (y == SURFACE + 2 && (hz == 2 && (hx == 0 || hx == 4) || hx == 2 && hz == 0)) return Blocks.GLASS;
            return Blocks.OAK_PLANKS;
        }

        int px = x - POND_CENTRE.getX(), pz = z - POND_CENTRE.getZ();
        if (px * px + pz * pz <= POND_RADIUS * POND_RADIUS && y > SURFACE - 4 && y <= SURFACE) return Blocks.WATER;

        if (y > SURFACE && y <= GENERATED_TOP) return tree(x, y, z);
        if (y == SURFACE) return Blocks.GRASS_BLOCK;
        return y >= SURFACE - 3 ? Blocks.DIRT : Blocks.STONE;
    }

    /** One oak at most per 8x8 cell, kept wholly inside its cell. */
    private net.minecraft.world.level.block.Block tree(int x, int y, int z) {
        int cx = Math.floorDiv(x, CELL), cz = Math.floorDiv(z, CELL);
        long h = mix(seed, cx, cz);
        if (Math.floorMod(h, 5) >= 3) return Blocks.AIR;
        int tx = cx * CELL + 2 + (int) (h >>> 8 & 3);
        int tz = cz * CELL + 2 + (int) (h >>> 12 & 3);
        if (Math.abs(tx) < 8 && Math.abs(tz) < 8) return Blocks.AIR; // the spawn clearing
        if (tx >= HUT_X0 - 3 && tx <= HUT_X0 + 7 && tz >= HUT_Z0 - 3 && tz <= HUT_Z0 + 7) return Blocks.AIR;
        int px = tx - POND_CENTRE.getX(), pz = tz - POND_CENTRE.getZ();
        if (px * px + pz * pz <= (POND_RADIUS + 3) * (POND_RADIUS + 3)) return Blocks.AIR;

        int dx = Math.abs(x - tx), dz = Math.abs(z - tz);
        int trunkTop = SURFACE + 6;
        if (dx == 0 && dz == 0 && y <= trunkTop) return Blocks.OAK_LOG;
        if (y >= trunkTop - 1 && y <= trunkTop) return dx <= 2 && dz <= 2 && !(dx == 2 && dz == 2) ? Blocks.OAK_LEAVES : Blocks.AIR;
        if (y > trunkTop && y <= trunkTop + 2) return dx <= 1 && dz <= 1 ? Blocks.OAK_LEAVES : Blocks.AIR;
        return Blocks.AIR;
    }

    private static long mix(long seed, int a, int b) {
        long h = seed ^ (a * 0x9E3779B97F4A7C15L) ^ (b * 0xC2B2AE3D27D4EB4FL);
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return h & Long.MAX_VALUE;
    }
}
