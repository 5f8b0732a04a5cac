package com.lornetec.client.audio;

import java.util.function.Supplier;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * A music track whose volume follows a supplied level in real time.
 *
 * Rather than switching recordings on a state change, the manager keeps each layer running and
 * drives its target volume each tick; the layer eases toward that target so it swells and
 * recedes smoothly. A {@code null} target stops the layer.
 */
public class HuntMusicLayer extends AbstractTickableSoundInstance {

    private final Supplier<Float> volumeSupplier;

    /**
     * Defaults to a looping layer; only the proximity passage uses the one-shot form.
     */
    public HuntMusicLayer(SoundEvent sound, SoundSource source, Supplier<Float> volumeSupplier) {
        this(sound, source, volumeSupplier, true);
    }

    /**
     * @param looping     true for a track that loops continuously; false for a one-shot
     *                    passage that plays once through and then ends
     */
    public HuntMusicLayer(SoundEvent sound, SoundSource source, Supplier<Float> volumeSupplier, boolean looping) {
        super(sound, source, RandomSource.create());
        this.volumeSupplier = volumeSupplier;
        this.looping = looping;
        this.delay = 0;

        // Placed relative to the listener with no attenuation, so the track is heard at the same
        // level wherever the player stands or turns.
        this.relative = true;
        this.attenuation = SoundInstance.Attenuation.NONE;
        // Driven entirely by its tickable volume, so playback begins silent and grows in.
        this.volume = 0f;
    }

    /**
     * Needed because the constructor sets volume to 0.
     */
    @Override
    public boolean canStartSilent() {
        // Allow playback to start while the volume is still zero.
        return true;
    }

    @Override
    public void tick() {
        // Polled every tick. A null return is the only way the supplier can end the layer from
        // inside.
        Float requested = volumeSupplier.get();
        if (requested == null) {
            stop();
            return;
        }
        // Ease toward the requested level so changes are heard as a fade rather than a jump.
        this.volume = Mth.lerp(0.12f, this.volume, Mth.clamp(requested, 0f, 1f));
    }

    /** Stops the track immediately. */
    public void end() {
        stop();
    }

    /**
     * Reports true only after stop(). A one-shot passage that plays to its end is not seen here,
     * which is why the manager also asks the sound manager whether it is still active.
     */
    @Override
    public boolean isFinished() {
        return isStopped();
    }
}
