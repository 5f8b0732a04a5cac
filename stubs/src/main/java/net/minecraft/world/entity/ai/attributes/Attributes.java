// Stand-in for Minecraft 1.21.1's host API (not the game's code): the attributes the mod and host use.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/**
 * Each attribute is held directly, not registered, and its name serves as its description id,
 * which in Minecraft carries an "attribute.name." prefix.
 */
public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = of("generic.max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = of("generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = of("generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = of("generic.attack_knockback", 0.0, 0.0, 5.0);
    public static final Holder<Attribute> ATTACK_SPEED = of("generic.attack_speed", 4.0, 0.0, 1024.0);
    public static final Holder<Attribute> FOLLOW_RANGE = of("generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = of("generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> ARMOR = of("generic.armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> STEP_HEIGHT = of("generic.step_height", 0.6, 0.0, 10.0);
    public static final Holder<Attribute> GRAVITY = of("generic.gravity", 0.08, -1.0, 1.0);

    private Attributes() {}

    private static Holder<Attribute> of(String name, double def, double min, double max) {
        return Holder.direct(new Attribute(name, def, min, max));
    }
}
