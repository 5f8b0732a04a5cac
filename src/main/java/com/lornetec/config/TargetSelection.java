package com.lornetec.config;

/**
 * How the director chooses which player to hunt next.
 */
public enum TargetSelection {
    /** Nearest player. */
    NEAREST,
    /** Most isolated player. */
    MOST_ISOLATED,
    /** Best-understood player. */
    BEST_UNDERSTOOD,
    /** Cycle through everyone over time. */
    ROTATING
}
