package com.lornetec.client.audio;

import com.lornetec.audio.HunterAudio;
import com.lornetec.client.ClientHuntState;
import com.lornetec.client.effect.JumpscareHandler;
import com.lornetec.config.HunterConfig;
import com.lornetec.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/**
 * A single cue the moment the hunter comes within close range. Edge-triggered with a re-arm
 * margin and rate-limited by a cooldown, so it lands as an event rather than repeating.
 */
public final class ProximityAlert {

    /**
     * The distance must climb this multiple of the threshold before the alert can fire again,
     * so hovering around the threshold does not retrigger it.
     */
    private static final float REARM_MARGIN = 1.25f;

    /**
     * Armed until a close-range crossing is seen. It re-arms only past the margin or on reset.
     */
    private static boolean armed = true;
    private static int cooldown;

    private ProximityAlert() {}

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            reset();
            return;
        }

        // The cooldown runs down on every in-world tick, whether or not the hunter is in range.
        if (cooldown > 0) cooldown--;

        if (!ClientHuntState.isActive()) {
            reset();
            return;
        }

        float range = HunterConfig.SERVER.closeRangeThreshold.get().floatValue();
        float d = ClientHuntState.getDistance();

        // With a threshold of 8, the alert re-arms only once the distance exceeds 10. Between 8
        // and 10, the armed state is left as it is.
        if (d > range * REARM_MARGIN) {
            armed = true;
            return;
        }
        if (d > range || !armed) return;

        // Disarmed before the enabled, cooldown and silence checks. A crossing suppressed by any
        // of these is consumed, not replayed once they clear.
        armed = false;

        if (!HunterConfig.CLIENT.proximityAlertEnabled.get() || cooldown > 0
                || JumpscareHandler.isSilencing()) return;

        cooldown = HunterConfig.CLIENT.proximityAlertCooldownTicks.get();
        play(mc);
    }

    private static void play(Minecraft mc) {
        HunterAudio profile = HunterAudio.get();
        float volume = profile.baseVolume(HunterAudio.Role.PROXIMITY_ALERT)
                * HunterConfig.CLIENT.proximityAlertVolume.get().floatValue();
        mc.getSoundManager().play(SimpleSoundInstance.forUI(
                ModSounds.get(HunterAudio.Role.PROXIMITY_ALERT),
                profile.basePitch(HunterAudio.Role.PROXIMITY_ALERT), volume));
    }

    /**
     * Clears the cooldown too, so the first crossing after a reset can alert at once.
     */
    public static void reset() {
        armed = true;
        cooldown = 0;
    }
}
