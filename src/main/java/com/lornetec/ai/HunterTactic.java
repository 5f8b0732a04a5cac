package com.lornetec.ai;

/**
 * Tactical postures the hunter can adopt.
 */
public enum HunterTactic {
    /**
     * Declaration order fixes each constant's ordinal.
     */
    INTERCEPT,
    PREDICT,
    FLANK,
    RUSH
}
