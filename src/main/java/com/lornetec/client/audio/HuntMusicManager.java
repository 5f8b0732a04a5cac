package com.lornetec.client.audio;

import com.lornetec.audio.HunterAudio;
import com.lornetec.client.ClientHuntState;
import com.lornetec.client.effect.JumpscareHandler;
import com.lornetec.config.HunterConfig;
import com.lornetec.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * Builds the hunt score from recordings and drives it from the synced hunt state.
 *
 * Two looping layers (dread and terror) run continuously for as long as the hunt does, and
 * only their loudness changes. A third, one-shot proximity passage plays while the hunter is
 * within the configured radius and ducks the looping layers while it is heard. The terror
 * layer stays at zero until tension passes a threshold and then ramps up.
 */
public final class HuntMusicManager {

    private static HuntMusicLayer dread;
    private static HuntMusicLayer terror;
    private static HuntMusicLayer proximity;
    /**
     * Ticks until the next beat. At 0 the next eligible tick beats at once, because the
     * pre-decrement takes it to -1.
     */
    private static int heartbeatTimer;

    /**
     * The proximity passage keeps playing out to this multiple of the radius, so it settles
     * rather than toggling as the distance wanders across the edge.
     */
    private static final float PROXIMITY_RELEASE = 1.1f;

    /**
     * Ticks of grace the passage gets to start before an inactive channel counts as ended.
     */
    private static final int PROXIMITY_SETTLE_TICKS = 20;

    /**
     * Ticks since the current passage was started. It is reset whenever a passage starts or ends.
     */
    private static int proximityAge;

    private HuntMusicManager() {}

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // With no player or level, everything is stopped so no layer carries over between worlds.
        if (mc.player == null || mc.level == null) {
            stopAll();
            return;
        }

        boolean wanted = HunterConfig.CLIENT.musicEnabled.get()
                && ClientHuntState.getState().isActive();

        if (!wanted) {
            stopAll();
            return;
        }

        // Layers are ensured before the heartbeat. A beat therefore never plays on a tick when the
        // music was just stopped.
        ensureLayersPlaying(mc);
        tickHeartbeat(mc);
    }

    /** Starts any layer that is not already running. */
    private static void ensureLayersPlaying(Minecraft mc) {
        // Layers persist across ticks and are only rebuilt after they have been stopped, so their
        // volume keeps easing instead of restarting from silence.
        if (dread == null || dread.isFinished()) {
            dread = new HuntMusicLayer(ModSounds.get(HunterAudio.Role.MUSIC_DREAD),
                    SoundSource.AMBIENT, HuntMusicManager::dreadVolume);
            mc.getSoundManager().play(dread);
        }
        if (terror == null || terror.isFinished()) {
            terror = new HuntMusicLayer(ModSounds.get(HunterAudio.Role.MUSIC_TERROR),
                    SoundSource.AMBIENT, HuntMusicManager::terrorVolume);
            mc.getSoundManager().play(terror);
        }
        tickProximityTrack(mc);
    }

    /**
     * Plays the proximity passage while the hunter is within range, restarting it once it has
     * ended, and stops it once the hunter is beyond the release distance.
     */
    private static void tickProximityTrack(Minecraft mc) {
        double radius = HunterConfig.CLIENT.proximityMusicRadius.get();
        // A radius of zero or less turns the passage off entirely.
        if (radius <= 0) {
            endProximity();
            return;
        }

        float distance = ClientHuntState.getDistance();
        // With radius 20, the passage keeps playing until the distance exceeds 22.
        if (distance > radius * PROXIMITY_RELEASE) {
            endProximity();
            return;
        }

        // Count the ticks the passage has been held, so a channel that never became active
        // is only treated as ended after the settle period.
        if (proximity != null) proximityAge++;

        // The one-shot passage is started again each time it ends while the hunter stays in range.
        // It can also start inside the release band, where proximityVolume makes it quieter.
        if (proximity == null || proximityEnded(mc)) {
            proximity = new HuntMusicLayer(ModSounds.get(HunterAudio.Role.MUSIC_PROXIMITY),
                    SoundSource.AMBIENT, HuntMusicManager::proximityVolume, false);
            proximityAge = 0;
            mc.getSoundManager().play(proximity);
        }
    }

    private static boolean proximityEnded(Minecraft mc) {
        if (proximity.isFinished()) return true;
        // A passage the engine has not picked up yet reads as inactive. It only counts as ended
        // after the settle ticks.
        return proximityAge > PROXIMITY_SETTLE_TICKS && !mc.getSoundManager().isActive(proximity);
    }

    private static void endProximity() {
        if (proximity != null) {
            proximity.end();
            proximity = null;
        }
        proximityAge = 0;
    }

    /** Whether the passage is playing within the radius, which ducks the looping layers. */
    private static boolean proximityAudible() {
        // Uses the bare radius, not the release distance, so ducking lifts as soon as the hunter
        // steps outside the radius, even while the passage fades.
        return proximity != null && !proximity.isFinished()
                && ClientHuntState.getDistance() <= HunterConfig.CLIENT.proximityMusicRadius.get();
    }

    /** The looping layers step back while the proximity passage is heard. */
    private static float duck() {
        // The ducking value scales the looping layers; a value of 0.5 halves them.
        return proximityAudible() ? HunterConfig.CLIENT.proximityMusicDucking.get().floatValue() : 1f;
    }

    /**
     * Fades the passage out across the stretch between the radius and the release distance
     * rather than cutting it at the radius.
     */
    private static Float proximityVolume() {
        double radius = HunterConfig.CLIENT.proximityMusicRadius.get();
        if (radius <= 0) return 0f;
        float distance = ClientHuntState.getDistance();
        // With radius 20: distance 21 gives fade (1)/(2) = 0.5, so inside = 0.5. Any distance of
        // 20 or less gives full volume, and 22 or more gives silence.
        float fade = (float) ((distance - radius) / (radius * (PROXIMITY_RELEASE - 1.0)));
        float inside = 1f - Mth.clamp(fade, 0f, 1f);
        return vol() * HunterConfig.CLIENT.proximityMusicVolume.get().floatValue() * inside;
    }

    /**
     * How loud everything may be: silent during a jumpscare's silence, otherwise the player's
     * music volume scaled by the hunt fade from {@link ClientHuntState}.
     */
    private static float vol() {
        if (JumpscareHandler.isSilencing()) return 0f;
        return HunterConfig.CLIENT.musicVolume.get().floatValue() * ClientHuntState.getFade();
    }

    private static Float dreadVolume() {
        // Dread sits at three quarters of its configured level before ducking.
        return vol() * HunterConfig.CLIENT.ambientLayerVolume.get().floatValue() * 0.75f * duck();
    }

    /**
     * Silent below the engage tension, then ramps linearly to full at maximum tension.
     */
    private static Float terrorVolume() {
        float engage = 0.68f;
        float t = ClientHuntState.getTension();
        // With engage 0.68, a tension of 0.84 gives (0.16)/(0.32) = 0.5. A tension of 0.68 or less
        // gives 0.
        float ramp = Mth.clamp((t - engage) / (1f - engage), 0f, 1f);
        return vol() * HunterConfig.CLIENT.terrorLayerVolume.get().floatValue() * ramp * duck();
    }

    private static void tickHeartbeat(Minecraft mc) {
        if (!HunterConfig.CLIENT.heartbeatEnabled.get()
                || !ClientHuntState.isCloseRange()
                || JumpscareHandler.isSilencing()) {
            heartbeatTimer = 0;
            return;
        }

        // Counts down between beats. The reset to 0 when out of range means the first close-range
        // tick beats immediately.
        if (--heartbeatTimer > 0) return;

        // Closeness is 1 at distance 0 and 0 at the close-range threshold or beyond.
        float closeness = 1f - Mth.clamp(ClientHuntState.getDistance()
                / HunterConfig.SERVER.closeRangeThreshold.get(), 0f, 1f);

        // Beats come faster as the hunter closes: 1.0s at the edge of range, ~0.35s point-blank.
        heartbeatTimer = Mth.ceil(Mth.lerp(closeness, 20f, 7f));

        HunterAudio profile = HunterAudio.get();
        // Scales from 0.4 at the edge of range to 1.0 point-blank. Pitch rises by up to 0.15 over
        // the same span.
        float volume = profile.baseVolume(HunterAudio.Role.HEARTBEAT)
                * HunterConfig.CLIENT.musicVolume.get().floatValue()
                * (0.4f + closeness * 0.6f);
        // A UI sound, so it is not positioned in the world.
        mc.getSoundManager().play(SimpleSoundInstance.forUI(
                ModSounds.get(HunterAudio.Role.HEARTBEAT),
                profile.basePitch(HunterAudio.Role.HEARTBEAT) + closeness * 0.15f,
                volume));
    }

    /**
     * Called every tick while music is off. Repeated calls only reset the heartbeat timer.
     */
    public static void stopAll() {
        if (dread != null) { dread.end(); dread = null; }
        if (terror != null) { terror.end(); terror = null; }
        endProximity();
        heartbeatTimer = 0;
    }
}
