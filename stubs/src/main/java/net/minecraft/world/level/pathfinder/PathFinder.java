// Stand-in for Minecraft 1.21.1's host API (not the game's code): an A* search over the cells the
// node evaluator allows. When the target cannot be reached within the search budget, the path
// ends at the cell closest to it.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathFinder {
    private final NodeEvaluator evaluator;
    private final int maxVisited;

    public PathFinder(NodeEvaluator evaluator, int maxVisited) {
        this.evaluator = evaluator;
        this.maxVisited = maxVisited;
    }

    /**
     * The game's path finder searches a cached region toward a set of targets, with a visit budget
     * scaled by a multiplier; this stub searches the live level toward one target with a fixed
     * maxVisited.
     */
    public Path findPath(Level level, Mob mob, BlockPos start, BlockPos target, float maxRange, int accuracy) {
        record Entry(long key, double f) {}
        Map<Long, Double> g = new HashMap<>();
        Map<Long, Long> cameFrom = new HashMap<>();
        PriorityQueue<Entry> open = new PriorityQueue<>((a, b) -> Double.compare(a.f, b.f));
        long startKey = start.asLong();
        g.put(startKey, 0.0);
        open.add(new Entry(startKey, h(start, target)));
        long best = startKey;
        double bestH = h(start, target);
        int visited = 0;
        while (!open.isEmpty() && visited++ < maxVisited) {
            Entry e = open.poll();
            BlockPos pos = BlockPos.of(e.key);
            double gHere = g.get(e.key);
            // Old queue entries are skipped here, where the game's binary heap instead updates a
            // node's cost in place.
            if (e.f > gHere + h(pos, target) + 1.0E-6) continue;
            double hHere = h(pos, target);
            if (hHere < bestH) {
                bestH = hHere;
                best = e.key;
            }
            if (pos.distManhattan(target) <= accuracy) {
                best = e.key;
                bestH = 0;
                break;
            }
            for (int[] o : evaluator.neighbourOffsets()) {
                int nx = pos.getX() + o[0], ny = pos.getY() + o[1], nz = pos.getZ() + o[2];
                if (Math.abs(nx - start.getX()) > maxRange || Math.abs(nz - start.getZ()) > maxRange) continue;
                if (o[1] < -1 && !fallsClear(level, mob, nx, pos.getY(), nz, ny)) continue;
                if (o[1] > 0 && evaluator.getPathType(level, mob, pos.getX(),
                        pos.getY() + Math.max(1, Mth.ceil(mob.getBbHeight())), pos.getZ()) == PathType.BLOCKED) continue;
                float cost = evaluator.costAt(level, mob, nx, ny, nz);
                if (cost < 0) continue;
                long key = BlockPos.asLong(nx, ny, nz);
                double step = 1.0 + cost + Math.abs(o[1]) * 0.5;
                double ng = gHere + step;
                if (ng < g.getOrDefault(key, Double.MAX_VALUE)) {
                    g.put(key, ng);
                    cameFrom.put(key, e.key);
                    open.add(new Entry(key, ng + h(BlockPos.of(key), target)));
                }
            }
        }
        List<Node> nodes = new ArrayList<>();
        for (Long k = best; k != null; k = cameFrom.get(k)) {
            BlockPos p = BlockPos.of(k);
            nodes.add(new Node(p.getX(), p.getY(), p.getZ()));
        }
        Collections.reverse(nodes);
        if (nodes.size() > 1) nodes.remove(0);
        return new Path(nodes, target, bestH <= accuracy + 1.0E-6);
    }

    /** A drop of more than one block needs open air above the landing cell. */
    private boolean fallsClear(Level level, Mob mob, int x, int fromY, int z, int toY) {
        for (int y = toY + 1; y <= fromY; y++) {
            if (evaluator.getPathType(level, mob, x, y, z) != PathType.OPEN) return false;
        }
        return true;
    }

    private static double h(BlockPos a, BlockPos b) {
        return Math.sqrt(a.distSqr(b));
    }
}
