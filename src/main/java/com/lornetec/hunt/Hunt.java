package com.lornetec.hunt;

import java.util.ArrayDeque;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/** Per-player hunt state. */
public final class Hunt {
    public final UUID playerId;
    public HuntState state = HuntState.DORMANT;
    /** Game time the hunt was activated. */
    public long startedTick;
    /** Game time of the last state transition. */
    public long stateChangedTick;

    // ---- Virtual phase ----
    public Vec3 virtualPos = Vec3.ZERO;
    public int entityId = -1;            // materialized hunter entity id, or -1
    public double trueDistance;
    public double reportedDistance;
    public float tension;
    public int lostTicks;
    public int announceTicksLeft;
    public boolean announcedPursuit;

    // ---- Pursuit ----
    public int pursuitTicks;
    /** Game time of the last jumpscare. */
    public long lastJumpscareTick = Long.MIN_VALUE;
    public long lastSeenTick = Long.MIN_VALUE;
    public boolean noticed;

    // ---- Player deterrents ----
    public int disruptedTicks;   // disrupted while > 0
    public int deterredTicks;

    // ---- Recovery ----
    /** Last known player position. */
    public Vec3 lastKnownPlayerPos;

    // ---- Voiced chat ----
    public Component pendingReply;
    public int pendingReplyTicks;       // > 0 while a reply's delay is counting down
    public long lastReplyTick = Long.MIN_VALUE;
    public final ArrayDeque<String> chatHistory = new ArrayDeque<>();

    public Hunt(UUID playerId) {
        this.playerId = playerId;
    }

    public void setState(HuntState next, long gameTime) {
        if (state != next) {
            state = next;
            stateChangedTick = gameTime;
        }
    }

    public int ticksInState(long gameTime) {
        return (int) Math.min(Integer.MAX_VALUE, gameTime - stateChangedTick);
    }

    public int duration(long gameTime) {
        return (int) Math.min(Integer.MAX_VALUE, gameTime - startedTick);
    }

    public boolean isDisrupted() {
        return disruptedTicks > 0;
    }
}
