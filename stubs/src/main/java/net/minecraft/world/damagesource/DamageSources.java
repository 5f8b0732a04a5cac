// Stand-in for Minecraft 1.21.1's host API (not the game's code): the damage sources the mod and host use.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob); }

    public DamageSource playerAttack(Player player) { return new DamageSource("player", player); }

    public DamageSource fellOutOfWorld() { return new DamageSource("outOfWorld", null); }
}
