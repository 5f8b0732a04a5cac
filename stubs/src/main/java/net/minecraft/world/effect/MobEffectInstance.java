// Stand-in for Minecraft 1.21.1's host API (not the game's code): an effect with its time left.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;

    /** Whether it is ambient, shows particles or an icon only matters to a drawn HUD; not kept here. */
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Holder<MobEffect> getEffect() { return effect; }

    /** Counts down one tick; false once it has run out. */
    public boolean tick() {
        return --duration > 0;
    }

    /** Takes over a longer duration or a stronger level from a new instance of the same effect. */
    public boolean update(MobEffectInstance other) {
        if (other.amplifier > amplifier || other.duration > duration) {
            duration = Math.max(duration, other.duration);
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return effect.value() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
