/*
 * Supplies the built-in HunterAudio provider: each role resolves to one sound from ModSounds, and
 * volume and pitch come from fixed per-role tables, so every result depends only on the role.
 */
package com.lornetec.audio;

import com.lornetec.registry.ModSounds;

import net.minecraft.sounds.SoundEvent;

/**
 * Built-in provider: SoundEvents come from ModSounds.get(role); base volume
 * and pitch are fixed per role.
 */
public final class DefaultSoundbank implements HunterAudio {

    @Override
    public SoundEvent forRole(Role role, int variant) {
        // The built-in set has no per-role variants, so 'variant' is ignored.
        return ModSounds.get(role);
    }

    @Override
    public float baseVolume(Role role) {
        // Roles not listed here fall to 0.6: STEP_CHASE, VANISH, and every voice role except
        // VOICE_STALKING.
        return switch (role) {
            case JUMPSCARE_STING, BREACH_GLASS -> 1.0F;
            case PROXIMITY_ALERT -> 0.95F;
            case HEARTBEAT, MUSIC_TERROR -> 0.9F;
            case MUSIC_PROXIMITY -> 0.85F;
            case STALKER_PRESENCE -> 0.8F;
            case JUMPSCARE_IMPACT, BREACH_WOOD, BREACH_CHARGE -> 0.6F;
            case MUSIC_DREAD -> 0.5F;
            case FAKE_OUT -> 0.35F;
            case STEP_STALK, AMBIENT_PRESENCE, VOICE_STALKING -> 0.25F;
            default -> 0.6F;
        };
    }

    @Override
    public float basePitch(Role role) {
        // Only JUMPSCARE_STING is raised above the default of 1.0; every other listed role plays
        // lower and slower.
        return switch (role) {
            case STEP_STALK -> 0.7F;
            case MUSIC_DREAD -> 0.55F;
            case JUMPSCARE_STING -> 1.1F;
            case BREACH_GLASS -> 0.85F;
            case VOICE_STALKING, VOICE_FIRST_DETECTION -> 0.6F;
            case VOICE_LEARNED_TAUNT -> 0.85F;
            case VOICE_PROXIMITY, VOICE_PRE_STRIKE -> 0.75F;
            default -> 1.0F;
        };
    }
}
