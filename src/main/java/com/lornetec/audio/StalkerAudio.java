package com.lornetec.audio;

import net.minecraft.sounds.SoundEvent;

/**
 * Maps gameplay roles to sounds, plus a default volume and pitch per role.
 * The provider in use is returned by {@link #get()} and can be replaced via
 * {@link #setProvider}.
 */
public interface StalkerAudio {

    enum Role {
        MUSIC_DREAD,
        MUSIC_TERROR,
        HEARTBEAT,
        JUMPSCARE_STING,
        JUMPSCARE_IMPACT,
        BREACH_GLASS,
        BREACH_WOOD,
        BREACH_CHARGE,
        STEP_STALK,
        STEP_CHASE,
        MUSIC_PROXIMITY,
        AMBIENT_PRESENCE,
        PROXIMITY_ALERT,
        VANISH,
        VOICE_FIRST_DETECTION,
        VOICE_STALKING,
        VOICE_PROXIMITY,
        VOICE_LEARNED_TAUNT,
        VOICE_PLAYER_HID,
        VOICE_PRE_STRIKE,
        VOICE_WITHDRAW,
        FAKE_OUT
    }

    /**
     * Join a role to a registered {@link SoundEvent}; the provider owns the
     * variant-to-sound mapping.
     */
    SoundEvent forRole(Role role, int variant);

    /** Default volume for {@code role}, as a fraction (1.0 = full). */
    float baseVolume(Role role);

    /** Default pitch for {@code role} (1.0 = unshifted). */
    float basePitch(Role role);
    
    /**
     * The soundbank provider currently in use. Held in a one-element array
     * because interface fields are final; {@link #setProvider} swaps it.
     */
    StalkerAudio[] ACTIVE = {new com.lornetec.audio.DefaultSoundbank()};

    /**
     * Returns the last provider passed to setProvider, or the DefaultSoundbank created when the
     * interface was initialised.
     */
    static StalkerAudio get() {
        return ACTIVE[0];
    }

    /**
     * Takes effect for every later get(). A caller that stored the old provider keeps using it, so
     * look it up per use, as the client audio code does.
     */
    static void setProvider(StalkerAudio provider) {
        ACTIVE[0] = provider;
    }
}
