/*
 * Ties each kind of hunter line to a sound role, a cooldown and a chance factor. DialogueDirector
 * multiplies the configured dialogue chance by chanceMultiplier, and after a line blocks the
 * category for cooldownTicks game ticks: 420 for STALKING, or 21 seconds at 20 ticks per second.
 */
package com.lornetec.dialogue;

import com.lornetec.audio.HunterAudio;

/**
 * What kind of moment a line is for, with its sound role, cooldown and
 * chance multiplier.
 */
public enum DialogueCategory {
    FIRST_DETECTION(HunterAudio.Role.VOICE_FIRST_DETECTION, 900, 1.0f),
    STALKING       (HunterAudio.Role.VOICE_STALKING,        420, 0.7f),
    PROXIMITY      (HunterAudio.Role.VOICE_PROXIMITY,       260, 0.9f),
    LEARNED_TAUNT  (HunterAudio.Role.VOICE_LEARNED_TAUNT,  2400, 1.0f),
    PLAYER_HID     (HunterAudio.Role.VOICE_PLAYER_HID,      700, 0.85f),
    PRE_STRIKE     (HunterAudio.Role.VOICE_PRE_STRIKE,      180, 1.0f),
    WITHDRAW       (HunterAudio.Role.VOICE_WITHDRAW,        600, 1.0f);

    public final HunterAudio.Role role;
    public final int cooldownTicks;
    public final float chanceMultiplier;

    DialogueCategory(HunterAudio.Role role, int cooldownTicks, float chanceMultiplier) {
        this.role = role;
        this.cooldownTicks = cooldownTicks;
        this.chanceMultiplier = chanceMultiplier;
    }
}
