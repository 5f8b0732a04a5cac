package com.lornetec.config;

/**
 * Global difficulty presets. Each preset scales detection, speed, learning
 * rate, jumpscare frequency and hunt frequency.
 */
public enum Difficulty {

    /**
     * Arguments run detection, speed, learning, jumpscare, hunt frequency. Every DORMANT value is
     * below 1, and speed is cut the least.
     */
    DORMANT(0.55f, 0.85f, 0.5f, 0.35f, 0.4f),

    /** The baseline: every multiplier is 1. */
    STALKED(1.0f, 1.0f, 1.0f, 1.0f, 1.0f),

    HUNTED(1.35f, 1.12f, 1.6f, 1.5f, 1.35f),

    /**
     * Learning rate climbs fastest across the presets: 0.5, 1, 1.6, 2.5.
     */
    NIGHTMARE(1.85f, 1.28f, 2.5f, 2.2f, 1.9f);

    /** Multiplies detection. */
    public final float detectionMultiplier;
    /** Multiplies movement speed. */
    public final float speedMultiplier;
    /** Multiplies the adaptation learning rate. */
    public final float learningRateMultiplier;
    /** Multiplies how often jumpscares happen. */
    public final float jumpscareFrequencyMultiplier;
    /** Multiplies how eagerly a hunt is started. */
    public final float huntFrequencyMultiplier;

    Difficulty(float detection, float speed, float learning, float jumpscare, float huntFreq) {
        this.detectionMultiplier = detection;
        this.speedMultiplier = speed;
        this.learningRateMultiplier = learning;
        this.jumpscareFrequencyMultiplier = jumpscare;
        this.huntFrequencyMultiplier = huntFreq;
    }
}
