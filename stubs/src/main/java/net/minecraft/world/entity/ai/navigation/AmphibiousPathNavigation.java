// Stand-in for Minecraft 1.21.1's host API (not the game's code): navigation that walks and swims.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.AmphibiousNodeEvaluator;
import net.minecraft.world.level.pathfinder.NodeEvaluator;

public class AmphibiousPathNavigation extends PathNavigation {
    public AmphibiousPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected NodeEvaluator createNodeEvaluator() {
        return new AmphibiousNodeEvaluator();
    }
}
