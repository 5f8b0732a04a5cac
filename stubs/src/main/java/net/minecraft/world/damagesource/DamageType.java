// Stand-in for Minecraft 1.21.1's host API (not the game's code): a kind of damage, named by its message id.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
