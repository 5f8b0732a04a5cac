// Stand-in for Minecraft 1.21.1's client API (not the game's code): a tickable sound that ends once
// it calls stop().
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        super(sound, source, random);
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    /** Whether the sound has ended; by default once it has stopped. */
    public boolean isFinished() {
        return isStopped();
    }

    protected final void stop() {
        stopped = true;
        looping = false;
    }
}
