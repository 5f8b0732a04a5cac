package com.lornetec.audio;

import net.minecraft.sounds.SoundEvent;

/**
 * Maps sound roles to SoundEvents, volume and pitch. The active provider can
 * be swapped at runtime.
 */
public interface HunterAudio {

    /** Sound roles the mod plays. */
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
        STALKER_PRESENCE,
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

    /** Resolve a role to a SoundEvent; providers may use {@code variant} to pick between sounds. */
    SoundEvent forRole(Role role, int variant);

    /** Base volume for a role. */
    float baseVolume(Role role);

    /** Base pitch for a role. */
    float basePitch(Role role);

    /** Active provider. Default: {@link DefaultSoundbank}. Swap via {@link #setProvider}. */
    HunterAudio[] ACTIVE = {new DefaultSoundbank()};

    static HunterAudio get() {
        return ACTIVE[0];
    }

    /**
     * The provider is stored as given with no check, and get() returns whatever was last stored
     * here.
     */
    static void setProvider(HunterAudio provider) {
        ACTIVE[0] = provider;
    }
}
