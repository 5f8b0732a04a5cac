// Stand-in for Minecraft 1.21.1's host API (not the game's code): a kind of damage, here only
// the type that damage type tags are keyed by.
package net.minecraft.world.damagesource;

public final class DamageType {
    private DamageType() {}
}
