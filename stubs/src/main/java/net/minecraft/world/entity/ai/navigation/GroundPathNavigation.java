// Stand-in for Minecraft 1.21.1's host API (not the game's code): navigation for walking mobs.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * Unlike Minecraft, a target in the air is not moved down to the ground before the path is sought.
 */
public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected NodeEvaluator createNodeEvaluator() {
        return new WalkNodeEvaluator();
    }

    public void setCanOpenDoors(boolean can) { nodeEvaluator.setCanOpenDoors(can); }

    public void setCanPassDoors(boolean can) { nodeEvaluator.setCanPassDoors(can); }
}
