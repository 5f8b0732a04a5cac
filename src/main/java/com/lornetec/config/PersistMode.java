package com.lornetec.config;

/**
 * Where networks and profiles are saved.
 */
public enum PersistMode {
    /** Saved with the world. */
    WORLD,
    /** One store shared by every world. */
    GLOBAL,
    /** Nothing written. */
    OFF
}
