package com.lornetec.hunt;

/**
 * The states of a hunt.
 */
public enum HuntState {
    /** Nothing active. */
    DORMANT,
    APPROACHING,
    STALKING,
    HUNTING,
    AMBUSHING,
    LOST,
    WITHDRAWING;

    public boolean isActive() {
        return this != DORMANT;
    }

    /** States in which the entity should exist in the world. */
    public boolean needsEntity() {
        // DORMANT, APPROACHING and LOST run with no entity.
        return this == STALKING || this == HUNTING || this == AMBUSHING || this == WITHDRAWING;
    }

    /**
     * Only these two states count for the pursuit-only building lock.
     */
    public boolean isPursuit() {
        return this == HUNTING || this == AMBUSHING;
    }
}
