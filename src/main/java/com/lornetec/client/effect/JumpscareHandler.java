package com.lornetec.client.effect;

import com.lornetec.audio.HunterAudio;
import com.lornetec.config.HunterConfig;
import com.lornetec.network.JumpscarePacket;
import com.lornetec.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.util.Mth;

/**
 * Plays and tracks jumpscares.
 *
 * It carries no rendering of its own; it exposes the current strength of the scare and the
 * derived shake, FOV punch, vignette and aberration amounts for rendering code to read.
 *
 * A scare may begin with a silence: while it lasts, {@link #isSilencing()} is true and other
 * sounds are held back, then the stinger plays and the decay window opens.
 */
public final class JumpscareHandler {

    /**
     * Decay window for the visual effects after a scare, in ticks (~1.5s).
     */
    private static final int DECAY_TICKS = 30;

    /**
     * While this is above zero the decay does not advance and strength() stays 0.
     */
    private static int silenceTicksLeft;
    private static int decayTicksLeft;
    private static float intensity;
    /** Entity ID of the most recent jumpscare source; -1 until the first one. */
    private static int sourceEntityId = -1;

    private static boolean stingPlayed;
    private static long shakeSeed;

    private JumpscareHandler() {}

    /**
     * A new packet replaces any scare in progress, restarting its silence and decay.
     */
    public static void trigger(JumpscarePacket packet) {
        intensity = packet.intensity();
        sourceEntityId = packet.entityId();
        silenceTicksLeft = packet.silenceBeatTicks();
        decayTicksLeft = 0;
        stingPlayed = false;
        // A fresh seed per scare gives each one a different shake phase.
        shakeSeed = System.nanoTime();

        // Without a silence beat the hit lands immediately.
        if (silenceTicksLeft <= 0) {
            strike();
        }
    }

    /** Drives the silence-to-sting-to-decay sequence. Called once per client tick. */
    public static void tick() {
        // The strike happens on the same tick the silence reaches zero. The return means the decay
        // only starts counting on the following tick.
        if (silenceTicksLeft > 0) {
            silenceTicksLeft--;
            if (silenceTicksLeft == 0) {
                strike();
            }
            return;
        }

        if (decayTicksLeft > 0) {
            decayTicksLeft--;
        }
    }

    /** The moment of impact: stinger + impact layer, and the decay window opens. */
    private static void strike() {
        // Set before the player check, so the visual decay runs even when no sound can be played.
        stingPlayed = true;
        decayTicksLeft = DECAY_TICKS;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        HunterAudio profile = HunterAudio.get();

        float volume = profile.baseVolume(HunterAudio.Role.JUMPSCARE_STING)
                * HunterConfig.CLIENT.stingerVolume.get().floatValue();

        // UI sounds: played directly to the player, not positioned in the world.
        mc.getSoundManager().play(SimpleSoundInstance.forUI(
                ModSounds.get(HunterAudio.Role.JUMPSCARE_STING),
                profile.basePitch(HunterAudio.Role.JUMPSCARE_STING), volume));
        // The impact layer plays at 80% of the stinger volume with a fixed pitch of 1.0.
        mc.getSoundManager().play(SimpleSoundInstance.forUI(
                ModSounds.get(HunterAudio.Role.JUMPSCARE_IMPACT),
                1.0f, volume * 0.8f));
    }

    // ------------------------------------------------------------------
    // Queries
    // ------------------------------------------------------------------

    public static boolean isSilencing() {
        return silenceTicksLeft > 0;
    }

    public static boolean isActive() {
        return silenceTicksLeft > 0 || decayTicksLeft > 0;
    }

    /** Falls off as the decay window runs out, scaled by the scare's intensity. */
    public static float strength() {
        // This stays 0 during the silence beat because stingPlayed is still false.
        if (!stingPlayed || decayTicksLeft <= 0) return 0f;
        // Halfway through the window (15 of 30 ticks) t = 0.5, so strength is 0.25 × intensity.
        float t = decayTicksLeft / (float) DECAY_TICKS;
        // Quadratic fall-off: hits hard immediately, then settles.
        return t * t * intensity;
    }

    /** Shake magnitude, scaled by the configured screen shake intensity. */
    public static float shakeAmount() {
        return strength() * HunterConfig.CLIENT.screenShakeIntensity.get().floatValue();
    }

    public static float fovPunch() {
        return strength() * HunterConfig.CLIENT.fovPunchIntensity.get().floatValue();
    }

    public static float vignette() {
        return strength() * HunterConfig.CLIENT.vignetteIntensity.get().floatValue();
    }

    public static float aberration() {
        return strength() * HunterConfig.CLIENT.chromaticAberration.get().floatValue();
    }

    /**
     * Oscillating offset for shake on the given axis. Two sines at different rates are
     * multiplied so the motion is less uniform than a single frequency.
     */
    public static float shakeOffset(int axis, float partialTick) {
        float amount = shakeAmount();
        if (amount <= 0f) return 0f;

        // Subtracting partialTick moves the phase smoothly between ticks as decayTicksLeft counts
        // down.
        float t = (decayTicksLeft - partialTick) * 2.7f;
        // The axis offset gives each axis its own phase. seed % 1000 contributes less than one
        // radian either way.
        long seed = shakeSeed + axis * 7919L;
        float wobble = Mth.sin(t * (1.3f + axis * 0.4f) + (seed % 1000) * 0.001f)
                * Mth.cos(t * 2.1f);
        // Both sines stay within [-1, 1], so the offset is at most 3.5 × amount.
        return wobble * amount * 3.5f;
    }

    /**
     * Leaves sourceEntityId and the shake seed as they were.
     */
    public static void reset() {
        silenceTicksLeft = 0;
        decayTicksLeft = 0;
        intensity = 0f;
        stingPlayed = false;
    }

    /**
     * Entity ID of the most recent jumpscare source, or -1 if there has been none.
     */
    public static int sourceEntityId() { return sourceEntityId; }
}
