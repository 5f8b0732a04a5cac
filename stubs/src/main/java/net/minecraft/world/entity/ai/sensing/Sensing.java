// Stand-in for Minecraft 1.21.1's host API (not the game's code): a mob's line of sight, kept per tick.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;

public class Sensing {
    private final Mob mob;
    private final Set<Integer> seen = new HashSet<>();
    private final Set<Integer> unseen = new HashSet<>();

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public void tick() {
        seen.clear();
        unseen.clear();
    }

    /** Eye to eye through blocks that bodies collide with; glass therefore blocks sight here. */
    public boolean hasLineOfSight(Entity entity) {
        int id = entity.getId();
        if (seen.contains(id)) return true;
        if (unseen.contains(id)) return false;
        boolean visible = entity.level() == mob.level() && mob.level().clip(new ClipContext(mob.getEyePosition(),
                entity.getEyePosition(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob)).getType() == HitResult.Type.MISS;
        (visible ? seen : unseen).add(id);
        return visible;
    }
}
