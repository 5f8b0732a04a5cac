// Stand-in for Minecraft 1.21.1's host API (not the game's code): a villager, kept from isolation.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class Villager extends PathfinderMob {
    protected Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }
}
