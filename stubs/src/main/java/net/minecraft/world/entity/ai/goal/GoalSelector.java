// Stand-in for Minecraft 1.21.1's host API (not the game's code): runs goals by priority; two goals
// sharing a flag (MOVE, LOOK...) never run together, and the lower priority number wins.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs goals by priority and flag, but no flag can be switched off here, unlike Minecraft's
 * selector, which lets a mob disable a flag and stops goals holding it.
 */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public void tick() {
        for (WrappedGoal w : goals) {
            if (w.isRunning() && !w.getGoal().canContinueToUse()) {
                w.stop();
                lockedFlags.values().removeIf(v -> v == w);
            }
        }
        for (WrappedGoal w : goals) {
            if (w.isRunning() || !flagsFree(w) || !w.getGoal().canUse()) continue;
            for (Goal.Flag flag : w.getGoal().getFlags()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null && holder.isRunning()) {
                    holder.stop();
                    lockedFlags.values().removeIf(v -> v == holder);
                }
                lockedFlags.put(flag, w);
            }
            w.start();
        }
        tickRunningGoals(true);
    }

    private boolean flagsFree(WrappedGoal candidate) {
        for (Goal.Flag flag : candidate.getGoal().getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(candidate)) return false;
        }
        return true;
    }

    public void tickRunningGoals(boolean tickAll) {
        for (WrappedGoal w : goals) {
            if (w.isRunning() && (tickAll || w.getGoal().requiresUpdateEveryTick())) w.getGoal().tick();
        }
    }
}
