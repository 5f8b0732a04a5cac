// Stand-in for Minecraft 1.21.1's host API (not the game's code): the damage type tags the mod tests.
// Which sources carry them is set in DamageSource.is.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = TagKey.create("bypasses_invulnerability");

    private DamageTypeTags() {}
}
