/*
 * Holds the Hunter's animation clips as static constants that are built once at class load. Each
 * clip is a length in seconds from AnimationDefinition.Builder, and looping() is added to the
 * continuous motions such as idle, walk, swim and the crawl set.
 */
package com.lornetec.client.anim;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * The Hunter's clips. The motion is art and is not part of the code: each clip is a blank
 * placeholder with its length and looping only, a distinct object because the renderer tells them
 * apart by identity.
 */
public final class HunterAnimations {

    public static final AnimationDefinition idle = AnimationDefinition.Builder.withLength(2.0f).looping().build();
    public static final AnimationDefinition walk = AnimationDefinition.Builder.withLength(1.0f).looping().build();
    public static final AnimationDefinition run = AnimationDefinition.Builder.withLength(0.6f).looping().build();
    /**
     * kill has no looping(), so it plays through its 1.5 seconds once. The same holds for
     * breakBlock, the three attacks and the three hurts.
     */
    public static final AnimationDefinition kill = AnimationDefinition.Builder.withLength(1.5f).build();
    public static final AnimationDefinition stuned = AnimationDefinition.Builder.withLength(1.0f).looping().build();
    public static final AnimationDefinition swim = AnimationDefinition.Builder.withLength(1.2f).looping().build();
    public static final AnimationDefinition climb = AnimationDefinition.Builder.withLength(1.0f).looping().build();
    public static final AnimationDefinition breakBlock = AnimationDefinition.Builder.withLength(1.0f).build();
    /**
     * The four crawl clips shorten in order from 1.6 to 1.1 seconds, so a later variant completes
     * its cycle sooner.
     */
    public static final AnimationDefinition crawl1b = AnimationDefinition.Builder.withLength(1.6f).looping().build();
    public static final AnimationDefinition crawl2b = AnimationDefinition.Builder.withLength(1.4f).looping().build();
    public static final AnimationDefinition crawl3b = AnimationDefinition.Builder.withLength(1.2f).looping().build();
    public static final AnimationDefinition crawl4b = AnimationDefinition.Builder.withLength(1.1f).looping().build();
    public static final AnimationDefinition attack = AnimationDefinition.Builder.withLength(0.5f).build();
    public static final AnimationDefinition attack2 = AnimationDefinition.Builder.withLength(0.5f).build();
    public static final AnimationDefinition attack3 = AnimationDefinition.Builder.withLength(0.6f).build();
    /**
     * hurt1, hurt2 and hurt3 are built with identical settings, so any difference on screen can
     * only come from which object the caller picks.
     */
    public static final AnimationDefinition hurt1 = AnimationDefinition.Builder.withLength(0.4f).build();
    public static final AnimationDefinition hurt2 = AnimationDefinition.Builder.withLength(0.4f).build();
    public static final AnimationDefinition hurt3 = AnimationDefinition.Builder.withLength(0.4f).build();

    /**
     * The private constructor leaves the class a holder of constants, with no instances.
     */
    private HunterAnimations() {}
}
