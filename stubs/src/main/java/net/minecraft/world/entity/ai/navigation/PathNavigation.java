// Stand-in for Minecraft 1.21.1's host API (not the game's code): finds a path for a mob and walks
// it node by node through the move control; gives up a path it makes no headway on.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

/**
 * Caps path search at 3000 nodes and drops a path when the mob moves under 1.5 blocks in 100
 * ticks; Minecraft caps nodes at follow range times 16 and scales that stuck distance with the
 * mob's speed.
 */
public abstract class PathNavigation {
    private static final int STUCK_CHECK_TICKS = 100;

    protected final Mob mob;
    protected final Level level;
    protected final NodeEvaluator nodeEvaluator;
    private final PathFinder pathFinder;
    protected Path path;
    protected double speedModifier;
    private int tick;
    private int lastStuckCheck;
    private Vec3 lastStuckCheckPos = Vec3.ZERO;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        this.nodeEvaluator = createNodeEvaluator();
        this.pathFinder = new PathFinder(nodeEvaluator, 3000);
    }

    protected abstract NodeEvaluator createNodeEvaluator();

    public NodeEvaluator getNodeEvaluator() { return nodeEvaluator; }

    public void setCanFloat(boolean canFloat) { nodeEvaluator.setCanFloat(canFloat); }

    public Path getPath() { return path; }

    public boolean isDone() { return path == null || path.isDone(); }

    public void stop() { path = null; }

    public Path createPath(BlockPos target, int accuracy) {
        if (level.isClientSide) return null;
        float range = (float) mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        return pathFinder.findPath(level, mob, mob.blockPosition(), target, range + 8, accuracy);
    }

    public Path createPath(Entity entity, int accuracy) {
        return createPath(entity.blockPosition(), accuracy);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(BlockPos.containing(x, y, z), 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(createPath(entity, 1), speed);
    }

    public boolean moveTo(Path newPath, double speed) {
        if (newPath == null || newPath.getNodeCount() == 0) {
            path = null;
            return false;
        }
        path = newPath;
        speedModifier = speed;
        lastStuckCheck = tick;
        lastStuckCheckPos = mob.position();
        return true;
    }

    public void tick() {
        tick++;
        if (isDone()) return;
        followThePath();
        if (isDone()) return;
        Node node = path.getNextNode();
        mob.getMoveControl().setWantedPosition(node.x + 0.5, node.y, node.z + 0.5, speedModifier);
    }

    /** Moves on to the next node once the mob stands on the current one. */
    protected void followThePath() {
        double reach = Math.max(0.5, mob.getBbWidth() * 0.75);
        while (!path.isDone()) {
            Node node = path.getNextNode();
            double dx = node.x + 0.5 - mob.getX(), dz = node.z + 0.5 - mob.getZ();
            if (dx * dx + dz * dz < reach * reach && Math.abs(node.y - mob.getY()) < 1.0) {
                path.advance();
            } else {
                break;
            }
        }
        if (tick - lastStuckCheck > STUCK_CHECK_TICKS) {
            if (mob.position().distanceToSqr(lastStuckCheckPos) < 1.5 * 1.5) stop();
            lastStuckCheck = tick;
            lastStuckCheckPos = mob.position();
        }
    }
}
