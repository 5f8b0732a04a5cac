/*
 * Keeps the client's copy of the hunt sent by the server. accept stores each sync packet's
 * distance and tension as targets. tick runs once per client tick: it eases the displayed values
 * toward those targets and ramps a 0..1 fade. Getters expose the smoothed values, and reset
 * returns everything to a dormant state.
 */
package com.lornetec.client;

import com.lornetec.config.HunterConfig;
import com.lornetec.hunt.HuntState;
import com.lornetec.network.HuntSyncPacket;

import net.minecraft.util.Mth;

/**
 * Client-side store for the current hunt's state. Distance and tension are
 * smoothed here so displayed values don't jitter.
 */
public final class ClientHuntState {

    private static HuntState state = HuntState.DORMANT;
    /**
     * -1 until the first packet arrives and again after reset.
     */
    private static int entityId = -1;
    private static float targetDistance;
    private static float displayDistance;
    private static float targetTension;
    private static float displayTension;
    private static float fade; // 0..1 — overlays fade in/out
    private static int activeTicks;

    private ClientHuntState() {}

    public static void accept(HuntSyncPacket packet) {
        // This must be read before state is overwritten, or the start of a hunt could not be
        // detected.
        boolean wasActive = state.isActive();
        state = packet.state();
        entityId = packet.entityId();
        targetDistance = packet.distance();
        targetTension = packet.tension();
        // Snap display values on hunt start so they don't slide in.
        if (!wasActive && state.isActive()) {
            displayDistance = targetDistance;
            displayTension = targetTension;
            activeTicks = 0;
        }
    }

    public static void tick() {
        // The max guards against a zero or negative setting, which would divide by zero. For
        // example, 20 ticks gives a step of 0.05, so a full fade takes one second.
        int fadeTicks = Math.max(1, HunterConfig.CLIENT.hudFadeTicks.get());
        float fadeStep = 1.0F / fadeTicks;
        if (state.isActive()) {
            activeTicks++;
            fade = Math.min(1.0F, fade + fadeStep);
        } else {
            fade = Math.max(0.0F, fade - fadeStep);
            // The count is only cleared once the fade-out finishes, so it holds its value while
            // overlays are still fading.
            if (fade <= 0.0F) activeTicks = 0;
        }
        // Distance closes 25% of the remaining gap each tick, but tension closes only 8%, so
        // tension responds more slowly. For example, distance moving from 0 toward 10 reaches 2.5
        // after one tick.
        displayDistance = Mth.lerp(0.25F, displayDistance, targetDistance);
        displayTension = Mth.lerp(0.08F, displayTension, targetTension);
    }

    public static HuntState getState() { return state; }
    public static float getDistance() { return displayDistance; }
    public static float getTension() { return displayTension; }
    public static float getFade() { return fade; }
    public static int getEntityId() { return entityId; }
    public static int getActiveTicks() { return activeTicks; }
    /**
     * This stays true after the hunt ends, until the fade reaches zero.
     */
    public static boolean isActive() { return state.isActive() || fade > 0.0F; }

    /** True while a hunt is active and the smoothed distance is within the close-range threshold. */
    public static boolean isCloseRange() {
        // It compares the smoothed distance, so the result lags behind a sudden jump in the server
        // value.
        return state.isActive() && displayDistance <= HunterConfig.SERVER.closeRangeThreshold.get();
    }

    public static void reset() {
        state = HuntState.DORMANT;
        entityId = -1;
        targetDistance = 0.0F;
        displayDistance = 0.0F;
        targetTension = 0.0F;
        displayTension = 0.0F;
        fade = 0.0F;
        activeTicks = 0;
    }
}
