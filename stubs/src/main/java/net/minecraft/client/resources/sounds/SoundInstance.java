// Stand-in for Minecraft 1.21.1's client API (not the game's code): a sound as the sound manager
// plays it: which event, where, how loud.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    boolean isLooping();

    /** True when the position is relative to the listener rather than a point in the world. */
    boolean isRelative();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    /** A sound whose volume is zero when it starts is skipped unless this says otherwise. */
    default boolean canStartSilent() {
        return false;
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
