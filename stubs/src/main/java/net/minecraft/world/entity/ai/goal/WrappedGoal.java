// Stand-in for Minecraft 1.21.1's host API (not the game's code): a goal with its priority and run state.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    private final int priority;
    private final Goal goal;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public int getPriority() { return priority; }

    public Goal getGoal() { return goal; }

    public boolean isRunning() { return running; }

    /** A running goal gives way to one of a lower priority number. */
    public boolean canBeReplacedBy(WrappedGoal other) {
        return goal.isInterruptable() && other.priority < priority;
    }

    public void start() {
        running = true;
        goal.start();
    }

    public void stop() {
        running = false;
        goal.stop();
    }
}
