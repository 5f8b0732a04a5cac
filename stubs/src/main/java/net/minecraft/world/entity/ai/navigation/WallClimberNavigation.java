// Stand-in for Minecraft 1.21.1's host API (not the game's code): ground navigation for a mob that
// climbs walls: when no walking path reaches an entity it heads straight for it and climbs.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Follows a found path here only when it reaches the entity, while Minecraft's climber follows any
 * path it finds and heads straight for the entity only when none is found.
 */
public class WallClimberNavigation extends GroundPathNavigation {
    private BlockPos pathToPosition;

    public WallClimberNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    public boolean moveTo(Entity entity, double speed) {
        Path found = createPath(entity, 0);
        if (found != null && found.canReach()) return moveTo(found, speed);
        pathToPosition = entity.blockPosition();
        speedModifier = speed;
        return true;
    }

    @Override
    public boolean isDone() {
        return super.isDone() && pathToPosition == null;
    }

    @Override
    public void stop() {
        super.stop();
        pathToPosition = null;
    }

    @Override
    public void tick() {
        if (path != null || pathToPosition == null) {
            super.tick();
            return;
        }
        double dx = pathToPosition.getX() + 0.5 - mob.getX(), dz = pathToPosition.getZ() + 0.5 - mob.getZ();
        if (dx * dx + dz * dz < Math.max(1.0, mob.getBbWidth() * mob.getBbWidth())
                && mob.getY() >= pathToPosition.getY() - 0.5) {
            pathToPosition = null;
        } else {
            mob.getMoveControl().setWantedPosition(pathToPosition.getX() + 0.5, pathToPosition.getY(),
                    pathToPosition.getZ() + 0.5, speedModifier);
        }
    }
}
