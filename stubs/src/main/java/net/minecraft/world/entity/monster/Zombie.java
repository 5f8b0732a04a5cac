// Stand-in for Minecraft 1.21.1's host API (not the game's code): the plain monster that the
// stand-in's natural spawning places at night. It has no goals of its own.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }
}
